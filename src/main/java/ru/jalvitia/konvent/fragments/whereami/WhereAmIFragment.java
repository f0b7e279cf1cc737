/*
 * Lists beacon users in a vertical RecyclerView and filters them with a search box in the options
 * menu. The adapter is kept across view recreation, so its search text survives and is restored
 * into the search view when the menu is rebuilt. Query changes reach the adapter only while the
 * fragment is resumed, and onResume pushes the current value of BeaconUsersManager's live data
 * into the adapter. The host activity must implement IFragmentInteractionListener; it is told to
 * show or hide the Up arrow as the search item expands and collapses.
 */
package ru.jalvitia.konvent.fragments.whereami;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.IFragmentInteractionListener;
import ru.jalvitia.konvent.adapters.DividerFilterItemDecoration;
import ru.jalvitia.konvent.beacons.BeaconUser;
import ru.jalvitia.konvent.beacons.BeaconUsersManager;
import ru.jalvitia.konvent.fragments.IPageFragment;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.lib.util.Util;

public class WhereAmIFragment extends Fragment implements IPageFragment, WhereAmIUserHolder.OnBeaconUserClickListener {

    /**
     * Created once in onViewCreated and reused when the view is recreated; its fts field holds the
     * active search text or null.
     */
    public WhereAmIRecyclerViewAdapter adapter;
    public IFragmentInteractionListener mListener;
    /**
     * Main-thread handler used to request search focus in a later pass of the main loop.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public WhereAmIFragment() {
        super();
        // Without this, onCreateOptionsMenu is never called and the search item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, since the menu callbacks call mListener without checking for
        // null.
        if (context instanceof IFragmentInteractionListener) {
            mListener = (IFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.events_list, menu);

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        // When the menu gives no action view, one is built with the action bar's themed context so
        // it matches the bar, falling back to the activity itself.
        if (null == searchView) {
            Context context = getActivity();
            if (context instanceof AppCompatActivity) {
                AppCompatActivity activity = (AppCompatActivity) context;
                ActionBar actionBar = activity.getSupportActionBar();
                if (null != actionBar) {
                    context = actionBar.getThemedContext();
                }
            }

            searchView = new SearchView(context);
            item.setActionView(searchView);
        }
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // A filter left in the adapter reopens the search with its text, so the shown list and the
        // box agree after the menu is rebuilt.
        if (null != adapter && null != adapter.fts) {
            item.expandActionView();
            // the expand listener is set below, so the host is asked for the Up arrow here
            mListener.requestActionHomeAsUp(true);
            searchView.setQuery(adapter.fts, false);
            final SearchView focusView = searchView;
            // Focus is requested in a posted task rather than at once, while the menu is still
            // being built.
            handler.post(() -> {
                focusView.requestFocus();
            });
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String arg0) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Events arriving before the fragment is resumed return false and leave the
                // adapter untouched.
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return false;
                // An empty query clears the filter with null rather than an empty string.
                if (query.length() < 1) {
                    adapter.setFts(null);
                } else {
                    adapter.setFts(query);
                }
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                mListener.requestActionHomeAsUp(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                mListener.requestActionHomeAsUp(false);
                return true;
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached host activity is not kept alive by this fragment.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != adapter) {
            // Refreshes on every resume; LiveData.getValue returns null if nothing has been posted
            // yet.
            adapter.beaconUsersUpdated(BeaconUsersManager.instance.liveData.getValue());
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        Context context = rootView.getContext();

        RecyclerView recyclerView = rootView.findViewById(R.id.list);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // Reusing the existing adapter keeps the filter and the data when only the view is
        // recreated.
        if (null == adapter) {
            adapter = new WhereAmIRecyclerViewAdapter(context, getViewLifecycleOwner(), this);
        }
        recyclerView.setAdapter(adapter);

        DividerFilterItemDecoration itemDecoration = new DividerFilterItemDecoration(context);
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.h_spacer);
        // A missing divider drawable stops view setup with an exception instead of drawing rows
        // without spacing.
        if (divider == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        itemDecoration.mDivider = divider;
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Hides the soft keyboard as soon as the user starts dragging the list.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            Util.hideKeyboard(rootView);
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    }
                }
        );
    }

    /**
     * A tapped user row does nothing.
     */
    @Override
    public void onUserClicked(int position, BeaconUser user) {
    }

    @Override
    public PageDescription getPage() {
        return new PageDescription(14);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_where_am_i, container, false);
    }

}
