/*
 * Preference that lets the user pick one device calendar and stores its id as a long. A click
 * first makes sure calendar permissions are in place. It then queries the calendar provider for
 * visible calendars the user can write to and shows them as a single-choice list with the stored
 * calendar checked. Saving the pick is left to SelectionClickListener.
 */
package ru.jalvitia.konvent.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.AttributeSet;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.DialogPreference;

import java.util.ArrayList;
import java.util.Locale;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.permissions.IRunAfterPermissionsGranted;
import ru.jalvitia.konvent.permissions.PermissionManager;

public class SelectCalendarDialogPreference extends DialogPreference implements SelectCalendarDialog.OnCalendarSelectedListener {

    public SelectCalendarDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SelectCalendarDialogPreference(Context context,
                                          AttributeSet attrs) {
        this(context, attrs, TypedArrayUtils.getAttr(context, R.attr.dialogPreferenceStyle,
                android.R.attr.dialogPreferenceStyle));
    }

    public SelectCalendarDialogPreference(Context context) {
        this(context, null);
    }

    public SelectCalendarDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public final void onClick() {
        SelectCalendarDialog dialog = new SelectCalendarDialog(getContext(), this);

        // -1 when nothing is stored; it only decides which row starts checked.
        long savedCalendarId = getPersistedLong(-1L);

        runWithCalendarPermissions(() -> {
            ArrayList<SelectCalendarDialog.Calendar> calendars;
            try {
                ContentResolver contentResolver = dialog.context.getContentResolver();
                Uri uri = CalendarContract.Calendars.CONTENT_URI;
                // Keeps calendars whose access level is at least contributor and whose visible
                // flag is set; Locale.US keeps the formatting independent of the device locale.
                String selection = String.format(Locale.US, "%s >= ? AND %s > 0",
                        CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.VISIBLE);
                String[] selectionArgs = {Integer.toString(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)};
                // Column order here must match the positional reads in
                // SelectCalendarDialog.Calendar.
                String[] projection = {CalendarContract.Calendars._ID,
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.CALENDAR_COLOR};
                Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
                calendars = new ArrayList<>();
                // A null cursor (no calendar provider) lists no calendars.
                while (cursor != null && cursor.moveToNext()) {
                    calendars.add(new SelectCalendarDialog.Calendar(cursor));
                }
                if (cursor != null) cursor.close();
            } catch (SecurityException e) {
                calendars = null;
            }

            if (calendars != null) {
                int size = calendars.size();
                CharSequence[] names = new CharSequence[size];
                // -1 leaves every item unchecked; if several rows share the saved id, the last one
                // is checked.
                int checkedItem = -1;
                for (int i = 0; i < size; i++) {
                    SelectCalendarDialog.Calendar calendar = calendars.get(i);
                    names[i] = calendar.name;
                    if (calendar.id.longValue() == savedCalendarId) {
                        checkedItem = i;
                    }
                }
                // classId 0 makes SelectionClickListener treat its arguments as this dialog and
                // the calendar list; an empty list still shows the titled dialog with no items.
                new AlertDialog.Builder(dialog.context).setTitle(R.string.prefsSelectCalendar)
                        .setSingleChoiceItems(names, checkedItem, new SelectionClickListener(dialog, calendars, 0))
                        .setCancelable(true).show();
            }
        });
    }

    /**
     * When no Activity is behind the context, permissions cannot be requested, so the runnable
     * runs straight away and relies on the SecurityException path above.
     */
    private void runWithCalendarPermissions(IRunAfterPermissionsGranted runnable) {
        Activity activity = SelectCalendarDialog.findActivity(getContext());
        if (activity == null) {
            runnable.onAfterPermissionsGranted();
            return;
        }
        PermissionManager.ensureHavePermissions(activity, PermissionManager.calendarPermissions(runnable));
    }
}
