/*
 * Static helpers that keep the device calendar in step with app events through the
 * CalendarContract content provider. getCalendar picks the target calendar id. updateEvent inserts
 * a calendar row, with optional reminders, for events flagged isiVisit and deletes the row
 * otherwise. deleteEvent removes a row found either by the event's stored calendar id or by the
 * package-and-URI tag that updateEvent writes. CalendarUpdateRunnable calls getCalendar and then
 * updateEvent for each event.
 */
package ru.jalvitia.konvent.model.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.TimeZone;

import ru.jalvitia.konvent.db.model.Event;

public final class Calendar {
    /**
     * getCalendar reads by index, so the order matters: _id at 0, account_name at 1, ownerAccount
     * at 2.
     */
    public static final String[] CALENDARS_PROJECTION = new String[]{
            "_id",           // 0    (Long)
            "account_name",  // 1    String
            "ownerAccount"   // 2    String
    };

    public static final long getCalendar(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // A stored selectedCalendar preference skips the lookup; -1 means none is stored.
        long calendarId = sharedPreferences.getLong("selectedCalendar", -1);

        if (calendarId == -1) {
            ContentResolver cr = context.getContentResolver();
            // Only calendars of Google accounts (account type com.google) are considered.
            String selection = "(account_type = ?)";
            Cursor cursor = cr.query(
                    CalendarContract.Calendars.CONTENT_URI,
                    CALENDARS_PROJECTION,
                    selection,
                    new String[] {"com.google"},
                    null);

            // Stays 0 when the cursor is null or no row matches.
            calendarId = 0l;
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String accountName = cursor.getString(1);
                        String ownerName = cursor.getString(2);

                        // Takes the first calendar whose account name equals its owner account.
                        if (accountName != null && accountName.equals(ownerName)) {
                            calendarId = cursor.getLong(0);
                            break;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return calendarId;
    }

    public static final void deleteEvent(Context context, Event event) {
        // A stored calendar event id lets the row be deleted directly by id.
        if (event.getCalendarEventId() != 0l) {

            Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.getCalendarEventId());
            int rows = context.getContentResolver().delete(deleteUri, null, null);
            Log.d("jalvitia", "rows deleted: " + rows + " id: " + event.getCalendarEventId());

        } else {

            CalendarEvent calendarEvent = CalendarEvent.find(event, context);
            if (calendarEvent != null) {
                Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarEvent.id);

                ContentResolver contentResolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                // The package and URI tag is cleared on the row before the delete, so find's tag
                // lookup no longer matches it afterwards.
                values.put("customAppPackage", (String) null);
                values.put("customAppUri", (String) null);

                contentResolver.update(deleteUri, values, null, null);

                int rows = context.getContentResolver().delete(deleteUri, null, null);
                Log.d("jalvitia", "rows deleted: " + rows + " id: " + calendarEvent.id);
            }
        }
    }

    public static final void updateEvent(Context context, Event event, long calendarId, boolean reminder15mins, boolean reminder30mins) {

        ContentResolver contentResolver = context.getContentResolver();

        // A row that already exists is left unchanged, so later changes to the event's times or
        // name are not written to it.
        if (event.isiVisit()) {
            CalendarEvent calendarEvent = CalendarEvent.find(event, context);
            if (calendarEvent == null) {
                ContentValues values = new ContentValues();
                values.put("calendar_id", calendarId);
                values.put("title", event.getName().toString());
                values.put("allDay", 0);
                values.put("dtstart", event.getStartInstant().toEpochMilli());
                values.put("dtend", event.getEndInstant().toEpochMilli());
                values.put("description", event.getName().toString());
                values.put("eventLocation", event.getRoomNames());
                values.put("hasAlarm", 1);
                // Start and end are epoch milliseconds, labelled with the device's default time
                // zone.
                values.put("eventTimezone", TimeZone.getDefault().getID());
                // This package and URI pair is the tag that find and deleteEvent later use to
                // locate the row.
                values.put("customAppPackage", context.getPackageName());
                values.put("customAppUri", CalendarEvent.createEventUri(event, context));

                Uri eventUri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
                if (eventUri != null) {
                    // The new row id is the last path segment of the returned URI; for example,
                    // …/events/42 gives 42.
                    long eventId = Long.parseLong(eventUri.getLastPathSegment());
                    Log.d("jalvitia", "row created. id: " + eventId);
                    calendarEvent = new CalendarEvent(eventId);
                }

                // Reminders are added only after a successful insert; with both flags set the row
                // gets two alerts, 30 and 15 minutes before the start.
                if (calendarEvent != null) {
                    if (reminder15mins) {
                        calendarEvent.createReminder(contentResolver, 15);
                    }
                    if (reminder30mins) {
                        calendarEvent.createReminder(contentResolver, 30);
                    }
                }
            }
        } else {
            deleteEvent(context, event);
        }
    }
}
