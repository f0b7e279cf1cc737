package ru.jalvitia.konvent.model.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.Locale;

import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Event;

public final class CalendarEvent {
    public long id;
    public String uri;
    public long dtStart;
    public long dtEnd;
    public String title;
    public String packageName;
    public String timeZoneId;
    public int deleted;
    public int dirty;

    /**
     * Indexes must match the Cursor constructor: 0 _id, 1 package, 2 URI, 3 title, 4 start, 5 end,
     * 6 time zone, 7 deleted, 8 dirty.
     */
    public static final String[] PROJECTION = new String[] {
            "_id",
            "customAppPackage",
            "customAppUri",
            "title",
            "dtstart",
            "dtend",
            "eventTimezone",
            "deleted",
            "dirty"
    };

    /**
     * Only the id is set, which is all createReminder needs.
     */
    public CalendarEvent(long id) {
        this.id = id;
    }

    public CalendarEvent(Cursor cursor) {
        this.id = cursor.getLong(0);
        this.packageName =  cursor.getString(1);
        this.uri = cursor.getString(2);
        this.title = cursor.getString(3);
        this.dtStart = cursor.getLong(4);
        this.dtEnd = cursor.getLong(5);
        this.timeZoneId = cursor.getString(6);
        this.deleted = cursor.getInt(7);
        this.dirty = cursor.getInt(8);
    }

    public void createReminder(ContentResolver contentResolver, int duration) {
        // Id 0 stands for no provider row, so no reminder is inserted.
        if (this.id == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, this.id);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // The alert fires this many minutes before the event starts.
        values.put(CalendarContract.Reminders.MINUTES, duration);
        contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values);
    }

    @Override
    public String toString() {
        return "CalendarEvent{" +
                "id=" + id +
                ", deleted=" + deleted +
                ", dirty=" + dirty +
                ", uri='" + uri + '\'' +
                ", dtStart=" + dtStart +
                ", dtEnd=" + dtEnd +
                ", title='" + title + '\'' +
                ", packageName='" + packageName + '\'' +
                ", timeZoneId='" + timeZoneId + '\'' +
                '}';
    }

    public static String createEventUri(Event event, Context context) {
        String eventUri;

        // An event without a konvent gets an empty URI.
        if (event.getKonvent() == null) {
            eventUri = "";
        } else {
            // Db.refresh is called on the event or its konvent when its external id is 0, before
            // that id is read.
            if (event.getExternalId() == 0) {
                Db.getInstance(context).refresh(event);
            }
            if (event.getKonvent().getExternalId() == 0) {
                Db.getInstance(context).refresh(event.getKonvent());
            }

            eventUri = new Uri.Builder()
                    .scheme("convent").authority("event")
                    .appendQueryParameter("eConv", Integer.toString(event.getKonvent().getExternalId()))
                    .appendQueryParameter("eid", Integer.toString(event.getExternalId()))
                    .appendQueryParameter("d", event.getKonvent().isDevServer() ? "1" : "0")
                            .build().toString();
        }
        return eventUri;
    }

    @Nullable
    public static CalendarEvent find(Event event, Context context) {
        String selection;
        String[] selectArgs;

        // With no stored calendar event id, the row is matched by the package-and-URI tag;
        // otherwise it is matched by _id.
        if (event.getCalendarEventId() == 0) {
            selection = String.format(Locale.US, "%s = ? and %s = ?", "customAppPackage", "customAppUri");
            selectArgs = new String[] {
                    context.getPackageName(),
                    createEventUri(event, context)
            };
        } else {
            selection = String.format(Locale.US, "%s = ?", "_id");
            selectArgs = new String[] {
                    Long.toString(event.getCalendarEventId())
            };
        }

        Cursor cursor = context.getContentResolver().query(
                CalendarContract.Events.CONTENT_URI, PROJECTION,
                selection,
                selectArgs,
                null
                );


        CalendarEvent calendarEvent = null;


        try {
            // Only the first matching row is used; the result is null when nothing matches.
            while (cursor.moveToNext()) {
                calendarEvent = new CalendarEvent(cursor);
                Log.d("jalvitia","row found: " + ((event.getCalendarEventId() == 0) ? "by uri ": "by id ") + calendarEvent.toString());
                break;
            }
        } finally {
            // The cursor is closed even if reading the row throws.
            cursor.close();
        }

        return calendarEvent;
    }

}
