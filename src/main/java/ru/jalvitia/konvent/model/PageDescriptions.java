package ru.jalvitia.konvent.model;

import android.content.Context;

import java.time.ZoneId;

import ru.jalvitia.konvent.activity.NavigationManager;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.manager.AppPreferences;
import ru.jalvitia.konvent.manager.EventManager;

/**
 * The page descriptions the app opens, and the time zone a page shows its times in.
 */
public final class PageDescriptions {

    /**
     * The events page (1); the filters past and today come from the stored preferences.
     */
    public static PageDescription events(boolean onlySelected, Context context) {
        AppPreferences preferences = AppPreferences.getInstance(context);
        return events(new EventShowOptions(onlySelected, preferences.getShowPast(), 1,
                preferences.getOnlyToday(), false, null, null, null));
    }

    public static PageDescription events(EventShowOptions eventShowOptions) {
        return new PageDescription(NavigationManager.CMD_SHOW_EVENTS, eventShowOptions, 0);
    }

    /**
     * The note page (15) of the event.
     */
    public static PageDescription editNote(Event event) {
        return new PageDescription(15, event.getId());
    }

    /**
     * The room page (5).
     */
    public static PageDescription room(Room room) {
        return new PageDescription(5, room.getId());
    }

    /**
     * 1 is the convent's time zone (the device's while no convent is loaded), any other value the
     * device's.
     */
    public static ZoneId getZoneId(int timeZoneSelection) {
        if (timeZoneSelection == 1) {
            Konvent konvent = EventManager.getCurrentKonvent();
            if (konvent != null) {
                return konvent.getTimeZone();
            }
        }
        return ZoneId.systemDefault();
    }
}
