/*
 * Lists the significant event changes of one timetable update, chosen by the "updateId" argument.
 * When the view is created it loads every change for that update from the database. It then
 * attaches a vertical RecyclerView with SelectedEventChangedRecyclerViewAdapter and a divider
 * decoration. The host activity must implement IFragmentInteractionListener, otherwise attaching
 * throws. getPage reports this page as descriptor 9 carrying the same update id.
 */
package ru.jalvitia.konvent.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.IFragmentInteractionListener;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.SignificantEventChange;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.konvent.adapters.DividerFilterItemDecoration;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link IFragmentInteractionListener}
 * interface.
 */
public class SelectedEventChangedFragment extends Fragment implements SelectedEventChangedRecyclerViewAdapter.OnListFragmentInteractionListener,
        IPageFragment {
    public IFragmentInteractionListener mListener;
    /**
     * Read from the arguments in onCreate; it stays 0 when no arguments were given. It is used
     * both for loading and for getPage.
     */
    public int updateId;
    /**
     * The inflated layout root; other code reads its context.
     */
    public ViewGroup mRoot;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SelectedEventChangedFragment() {
    }

    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);
        // Both onAttach overloads run the same check and assign the same listener, so it does not
        // matter which one the framework calls.
        if (context instanceof IFragmentInteractionListener) {
            mListener = (IFragmentInteractionListener) context;
        } else {
            throw new RuntimeException("activity " + context.getClass().getName() + "should implement" + IFragmentInteractionListener.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if(args != null) {
            // A missing "updateId" key also gives 0, the Bundle default.
            updateId = args.getInt("updateId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout root is expected to be the RecyclerView itself. If it is not, it is returned
        // without an adapter and the list stays empty.
        mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_selectedeventchangedfragment_list, container, false);

        // Set the adapter
        if (mRoot instanceof RecyclerView) {
            // All changes of the update are read here, once per view creation, so a recreated view
            // reloads them.
            List<SignificantEventChange> changes = Db.getInstance(mRoot.getContext()).getTimetableUpdate(updateId)
                    .loadAllChanges();
            RecyclerView recyclerView = (RecyclerView) mRoot;
            recyclerView.setLayoutManager(new LinearLayoutManager(mRoot.getContext(), LinearLayoutManager.VERTICAL, false));
            // The fragment is passed as the adapter's listener, which is why it implements the
            // adapter's interface.
            SelectedEventChangedRecyclerViewAdapter adapter = new SelectedEventChangedRecyclerViewAdapter(changes, this);
            recyclerView.setAdapter(adapter);
            Drawable divider = inflater.getContext().getResources().getDrawable(R.drawable.h_spacer);
            float dpHeight = getResources().getDisplayMetrics().density;
            DividerFilterItemDecoration dividerItemDecoration = new DividerFilterItemDecoration(divider);
            // The h_spacer drawable is drawn between rows through DividerFilterItemDecoration.
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
        return mRoot;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IFragmentInteractionListener) {
            mListener = (IFragmentInteractionListener) context;
        } else {
            throw new RuntimeException("activity " + context.getClass().getName() + "should implement" + IFragmentInteractionListener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public PageDescription getPage() {
        // The update id goes into the descriptor so the same page can be described again with its
        // update.
        return new PageDescription(9, updateId);
    }
}
