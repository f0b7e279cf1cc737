/*
 * Runnable that pushes app events to the device calendar. With kind 0, data is a List<Event> and
 * each event is updated against one calendar id looked up once; any other kind treats data as a
 * single Event. Exceptions are logged under the tag Calendar and not rethrown.
 */
package ru.jalvitia.konvent.model.calendar;

import android.app.Activity;
import android.util.Log;

import java.util.List;

import ru.jalvitia.konvent.db.model.Event;

public final class CalendarUpdateRunnable implements Runnable {
    private final Activity activity;
    private final Object data;
    private final boolean reminder15mins, reminder30mins;
    private final int kind;

    public CalendarUpdateRunnable(Activity activity, Object data, boolean reminder15mins, boolean reminder30mins, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.data = data;
        this.reminder15mins = reminder15mins;
        this.reminder30mins = reminder30mins;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (kind) {
            case 0:
                try {
                    long calendarId = Calendar.getCalendar(activity);
                    // The catch sits outside the loop, so an exception on one event skips the
                    // remaining events in the list.
                    for (Event event : (List<Event>) data) {
                        Calendar.updateEvent(activity, event, calendarId, reminder15mins, reminder30mins);
                    }
                } catch (Exception e) {
                    Log.e("Calendar", e.getMessage(), e);
                }
                break;
            default:
                try {
                    // A data object that is not an Event throws ClassCastException here, which is
                    // caught and logged below.
                    Calendar.updateEvent(activity, (Event)data, Calendar.getCalendar(activity), reminder15mins, reminder30mins);
                } catch (Exception e) {
                    Log.e("Calendar", e.getMessage(), e);
                }

        }
    }
}
