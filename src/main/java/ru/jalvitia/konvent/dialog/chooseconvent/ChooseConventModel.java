/*
 * Holds the state that one convent-choosing dialog shares among its callbacks: the adapter, the
 * fragment and its context, the two flags, a main-thread handler and the event manager.
 * saveKonventSelection is where choosing a convent ends, whether it is reached from a row pick, a
 * loaded timetable or the confirm button after a failed load.
 */
package ru.jalvitia.konvent.dialog.chooseconvent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;


import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.Main2Activity;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.firebase.FirebaseInstanceIDService;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.model.PageDescriptions;
import ru.jalvitia.konvent.offline.UpdateTimetableTask;
import ru.jalvitia.konvent.offline.UpdateWishesTaskErrorListener;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestListener;

public final class ChooseConventModel {

    public final ConventRecyclerViewAdapter adapter;
    public final Context context;
    /**
     * Bound to the main looper, so runnables the callbacks post here touch views on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ChooseConventFragment fragment;
    public final boolean forceLoad;
    public final boolean changePage;
    public final EventManager eventManager;
    public UpdateTimetableTask task;

    public INetworkRequestListener.ListenerWrapper loadConventsCallback;

    public ChooseConventModel(ConventRecyclerViewAdapter adapter, ChooseConventFragment fragment, boolean forceLoad, boolean changePage) {
        loadConventsCallback = new INetworkRequestListener.ListenerWrapper<>(new ChooseConventCallbacks(this),
                new UpdateWishesTaskErrorListener(this, 1));
        this.adapter = adapter;
        // The context comes from the fragment at construction, so the model must be built while
        // the fragment is attached, as onViewCreated does.
        this.context = fragment.getContext();
        this.fragment = fragment;
        this.forceLoad = forceLoad;
        this.changePage = changePage;
        this.eventManager = EventManager.getInstance(this.context);
        adapter.itemSelectedCallback = new ChooseConventCallbacks(this);
    }

    public void saveKonventSelection(Konvent konvent) {
        // The choice is stored and reported, then the dialog is dismissed, the events page is
        // shown only when changePage is set, and a short toast follows in every case.
        konvent.saveAsSelectedToPreferences(context);
        FirebaseInstanceIDService.onKonventSelected(konvent, context);
        fragment.dismiss();
        if (changePage) {
            Main2Activity.showPage(context, PageDescriptions.events(false, context));
        }
        Toast.makeText(context, context.getString(R.string.canSelectKonventInPrefs), Toast.LENGTH_SHORT).show();
    }
}
