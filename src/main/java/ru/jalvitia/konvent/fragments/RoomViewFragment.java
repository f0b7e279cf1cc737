/*
 * Lists the details of one room, found by id from the page description. While the list is shown,
 * it also keeps beacon user data observed and updated on the adapter's lifecycle.
 */
package ru.jalvitia.konvent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.beacons.BeaconUsersManager;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.model.PageDescriptions;
import ru.jalvitia.konvent.offline.IndexedObserver;

public class RoomViewFragment extends ItemListFragment2 {
    public Room item;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();

        // Page 0 has no room to load, and item stays null in that case.
        if(page != 0) {
                item = EventManager.getInstance(activity).getRoomById(pageDescription.itemId);
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the room menu on top of whatever the base classes inflate.
        inflater.inflate(R.menu.room_info, menu);
    }

    @Override
    public final void refreshData() {
        // Unlike the base refresh, this one sets the adapter's zone, so toggling the time zone
        // here changes the times shown in the room list.
        adapter.timeZoneId = PageDescriptions.getZoneId(timeZoneSelection);
        MyItemRecyclerViewAdapter roomAdapter = adapter;
        Context context = mRoot.getContext();
        roomAdapter.request = request;
        roomAdapter.mValues.clear();
        // The room's rows are rebuilt from scratch into the cleared list, using the request set
        // just above.
        roomAdapter.fillRoom(item, context, false);
        roomAdapter.notifyDataSetChanged();

        BeaconUsersManager beaconUsersManager = BeaconUsersManager.instance;
        LifecycleOwner lifecycleOwner = roomAdapter.lifecycleOwner;
        // Registered on each refresh on the adapter's lifecycle owner, replacing the observer of
        // the refresh before. The manager is then asked to update if due and added as an observer
        // of the same lifecycle.
        beaconUsersManager.liveData.removeObservers(lifecycleOwner);
        beaconUsersManager.liveData.observe(lifecycleOwner, new IndexedObserver(roomAdapter, 2));
        beaconUsersManager.updateIfShould();
        lifecycleOwner.getLifecycle().addObserver(beaconUsersManager);
    }

}
