/*
 * Carries the context and listener for a calendar choice, finds the hosting Activity behind a
 * context, and wraps one calendar row.
 */
package ru.jalvitia.konvent.dialog;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import androidx.appcompat.view.ContextThemeWrapper;

public final class SelectCalendarDialog {
    public final Context context;
    public final SelectCalendarDialog.OnCalendarSelectedListener listener;

    public SelectCalendarDialog(Context context, SelectCalendarDialog.OnCalendarSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Unwraps both the AppCompat and the platform ContextThemeWrapper recursively until an
     * Activity appears; any other context type yields null.
     */
    public static Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        if (context instanceof ContextThemeWrapper) {
            return findActivity(((ContextThemeWrapper) context).getBaseContext());
        }
        if (context instanceof android.view.ContextThemeWrapper) {
            return findActivity(((android.view.ContextThemeWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Has no methods; SelectionClickListener casts the listener back to
     * SelectCalendarDialogPreference.
     */
    public interface OnCalendarSelectedListener {}

    public static final class Calendar {
        public final Long id;
        public final String name;

        /**
         * Reads columns by position, so the query projection must list id, display name and color
         * in that order.
         */
        public Calendar(Cursor cursor) {
            this.id = cursor.getLong(0);
            this.name = cursor.getString(1);
            cursor.getInt(2);
        }
    }

}
