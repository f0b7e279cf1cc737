/*
 * Keeps the navigation drawer's checked item in step with the page on screen. The constructor
 * hides the where-am-I menu item and registers an IndexedObserver on the event manager's timetable
 * live data, bound to the activity's lifecycle. updateNavForPage turns a page description's page
 * number into the drawer item to check.
 */
package ru.jalvitia.konvent.activity;

import com.google.android.material.navigation.NavigationView;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.model.EventShowOptions;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.konvent.offline.IndexedObserver;

public final class NavigationManager {

    // The pages the drawer checks an item for (PageDescription.page values).
    public static final int CMD_SHOW_EVENTS = 1;
    public static final int CMD_MAP = 2;
    public static final int CMD_SHOW_AREAS = 3;
    public static final int CMD_SHOW_PREFERENCES = 8;
    public static final int CMD_SHOW_CATEGORIES = 10;
    public static final int CMD_SHOW_PRIVACY_POLICY = 12;
    public static final int CMD_SHOW_UPDATES = 13;

    public final Main2Activity activity;
    public final NavigationView navigationView;

    public long lastTimetableUpdateRequested;

    public NavigationManager(Main2Activity main2Activity, NavigationView navigationView) {
        this.activity = main2Activity;
        this.navigationView = navigationView;

        navigationView.getMenu().findItem(R.id.nav_where_am_i).setVisible(false);

        final EventManager eventManager = EventManager.getInstance(main2Activity);
        // Because the activity is the owner, the observer is called only while the activity is
        // started and is removed when it is destroyed.
        eventManager.timetableLiveData.observe(main2Activity, new IndexedObserver(this, 1));
    }

    public final void updateNavForPage(PageDescription page) {
        // Page numbers with no case here, such as 4 to 7, 9 or 11, leave whichever item was
        // checked before unchanged.
        switch (page.page) {
            case CMD_SHOW_EVENTS:
                EventShowOptions o = page.eventShowOptions;
                // The events page checks the selected-events item only when options are present
                // and onlySelected is set; null options count as the full events list.
                if (o != null && o.onlySelected) {
                    navigationView.setCheckedItem(R.id.nav_selected_events);
                } else {
                    navigationView.setCheckedItem(R.id.nav_events);
                }
                break;
            case CMD_MAP:
                navigationView.setCheckedItem(R.id.nav_map);
                break;
            case CMD_SHOW_AREAS:
                navigationView.setCheckedItem(R.id.nav_places);
                break;
            case CMD_SHOW_UPDATES:
                navigationView.setCheckedItem(R.id.nav_updates);
                break;
            case CMD_SHOW_PRIVACY_POLICY:
                navigationView.setCheckedItem(R.id.nav_privacy_policy);
                break;
            case CMD_SHOW_CATEGORIES:
                navigationView.setCheckedItem(R.id.nav_categories);
                break;
            case CMD_SHOW_PREFERENCES:
                navigationView.setCheckedItem(R.id.nav_settings);
                break;
        }
    }
}
