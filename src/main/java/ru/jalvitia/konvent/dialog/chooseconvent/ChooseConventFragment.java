/*
 * Shows the convent list as a dialog fragment configured by three boolean arguments. The view is
 * bound by hand, and once it exists a ChooseConventModel ties the adapter, the fragment and the
 * flags together. The list is filled from the local database unless forceLoad is set or the cache
 * is empty. In that case a loading row is shown and the convents are fetched over the network,
 * with results routed back through the model's callback.
 */
package ru.jalvitia.konvent.dialog.chooseconvent;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.databinding.FragmentChooseConventListBinding;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.OrgKey;
import ru.jalvitia.konvent.dialog.FixCloseDialogFragment;
import ru.jalvitia.konvent.manager.SaveKonventsListener;
import ru.jalvitia.konvent.transport.DataProvider;
import ru.jalvitia.konvent.transport.v2.request.GetKonventsRequest;

public class ChooseConventFragment extends FixCloseDialogFragment {
    public FragmentChooseConventListBinding binder;

    /**
     * Arguments that are missing fall back to defaults when read: cancelable is true, and
     * changePage and forceLoad are false.
     */
    public static ChooseConventFragment newInstance(boolean changePage, boolean forceLoad, boolean cancelable) {
        Bundle args = new Bundle();
        args.putBoolean("changePage", changePage);
        args.putBoolean("forceLoad", forceLoad);
        args.putBoolean("cancelable", cancelable);
        ChooseConventFragment fragment = new ChooseConventFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_convent_list, container, false);
        // missingId records which required child view is being looked up, starting with the list
        // and moving to the title once the list is found, so the exception names the first view
        // that is absent.
        int missingId = R.id.list;
        RecyclerView list = ViewBindings.findChildViewById(view, R.id.list);
        if (list != null) {
            missingId = R.id.title;
            TextView title = ViewBindings.findChildViewById(view, R.id.title);
            if (title != null) {
                binder = new FragmentChooseConventListBinding((ConstraintLayout) view, list, title);
                // With no arguments at all, the dialog stays cancelable.
                setCancelable(getArguments() == null || getArguments().getBoolean("cancelable", true));
                return binder.getRoot();
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = binder.list;
        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        final boolean forceLoad = getArguments() != null && getArguments().getBoolean("forceLoad", false);
        final boolean changePage = getArguments() != null && getArguments().getBoolean("changePage", false);
        final ConventRecyclerViewAdapter adapter = new ConventRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        // The fragment keeps no field for the model. It stays reachable through the adapter's
        // selection callback and, when a network load starts, through the listener built in
        // loadCahed.
        ChooseConventModel model = new ChooseConventModel(adapter, this, forceLoad, changePage);

        loadCahed(adapter, model, context);
    }

    private void loadCahed(ConventRecyclerViewAdapter adapter, ChooseConventModel model, Context context) {

        // With forceLoad the cache is skipped entirely; otherwise a null or empty cache list also
        // falls through to the network load.
        if (!model.forceLoad) {
            List<Konvent> konventCache = Db.getInstance(context).getKonventDao().listKonvents(false, false);
            if (konventCache != null && konventCache.size() > 0) {
                adapter.setItems(konventCache);
                return;
            }
        }
        //Show 'loading' progress bar
        adapter.mValues.add(null);
        List<OrgKey> orgKeys = Db.getInstance(context).getOrgKeyDao().list(false);
        // The request uses the shared client and every stored org key; its SaveKonventsListener is
        // built around the model's loadConventsCallback.
        new GetKonventsRequest(DataProvider.mInstance.client, orgKeys,
                new SaveKonventsListener(context, model.loadConventsCallback)).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
