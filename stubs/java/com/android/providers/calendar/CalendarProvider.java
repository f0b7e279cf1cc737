// Stands in for the system calendar provider (CalendarContract, authority com.android.calendar),
// which Robolectric lacks: the calendars, events and reminders tables the app touches, in memory.
// Registered by the tests and the start (Robolectric.setupContentProvider), not in the manifest.
package com.android.providers.calendar;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, ownerAccount TEXT, calendar_displayName TEXT, calendar_color INTEGER,"
                        + " calendar_access_level INTEGER, visible INTEGER DEFAULT 1)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                        + " title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER,"
                        + " allDay INTEGER, hasAlarm INTEGER, eventTimezone TEXT, customAppPackage TEXT,"
                        + " customAppUri TEXT, deleted INTEGER DEFAULT 0, dirty INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                        + " method INTEGER, minutes INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    // The table is the first path segment; a second one is a row id.
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static String selection(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2)
            return selection;
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2)
            return selectionArgs;
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0)
            System.arraycopy(selectionArgs, 0, args, 1, count);
        return args;
    }

    private void enforce(String permission) {
        if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("Permission Denial: requires " + permission);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        enforce(Manifest.permission.READ_CALENDAR);
        return helper.getReadableDatabase().query(table(uri), projection, selection(uri, selection),
                selectionArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        enforce(Manifest.permission.WRITE_CALENDAR);
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        enforce(Manifest.permission.WRITE_CALENDAR);
        return helper.getWritableDatabase().update(table(uri), values, selection(uri, selection),
                selectionArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        enforce(Manifest.permission.WRITE_CALENDAR);
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = selection(uri, selection);
        String[] args = selectionArgs(uri, selectionArgs);
        if (table(uri).equals("events"))
            db.delete("reminders", "event_id IN (SELECT _id FROM events"
                    + (where == null ? "" : " WHERE " + where) + ")", args);
        return db.delete(table(uri), where, args);
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, while the platform calendar provider answers getType with a
        // MIME type for its event and reminder URIs.
        return null;
    }
}
