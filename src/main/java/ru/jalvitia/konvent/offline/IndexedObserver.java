package ru.jalvitia.konvent.offline;

import android.view.MenuItem;

import androidx.lifecycle.Observer;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.NavigationManager;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.beacons.BleBeaconHelper;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.fragments.ItemListFragment2;

/**
 * Observer shared by several owners; index selects what the change refreshes and how target is
 * cast.
 */
public final class IndexedObserver implements Observer {
    public final Object target;
    public final int index;

    public IndexedObserver(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onChanged(Object value) {
        switch (index) {
            case 1: {
                // The timetable changed: "where am I" is offered only for a konvent with beacons.
                NavigationManager navigationManager = (NavigationManager) target;
                TimeTable timeTable = (TimeTable) value;
                MenuItem item = navigationManager.navigationView.getMenu().findItem(R.id.nav_where_am_i);
                item.setVisible(timeTable != null && BleBeaconHelper.isKonventHasBeacons(timeTable.getConvent()));
                return;
            }
            case 2: {
                // The beacon users changed: the who's-here rows are drawn again.
                ((MyItemRecyclerViewAdapter) target).notifyDataSetChanged();
                return;
            }
            default: {
                // The timetable changed: the page reloads its items even for an unchanged request.
                ItemListFragment2 fragment = (ItemListFragment2) target;
                fragment.currentRequest = null;
                fragment.onIVisitChanged();
                return;
            }
        }
    }
}
