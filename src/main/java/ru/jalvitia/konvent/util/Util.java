package ru.jalvitia.konvent.util;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.util.Map;

/**
 * App helpers: silent reports of caught exceptions (logged, the app goes on), file name checks
 * and theme lookups.
 */
public final class Util {

    private static final String TAG = "SilentException";

    private Util() {
    }

    public static void handleSilentException(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    /**
     * Reports the exception with the data that tells where it happened.
     */
    public static void handleSilentException(Throwable e, Map<String, String> data, int level) {
        Log.e(TAG, e.getMessage() + " " + data, e);
    }

    /**
     * A file name is free to use when no file has it yet.
     */
    public static boolean canUse(File file) {
        return !file.exists();
    }

    /**
     * The extension of the file's name after its last dot, "" when it has none.
     */
    public static String getFileExt(File file) {
        String name = file.getName();
        int dotPos = name.lastIndexOf('.');
        return dotPos < 0 ? "" : name.substring(dotPos + 1);
    }

    /**
     * The resource id a theme attribute of the context's theme points at, 0 when it has none.
     */
    public static int getResIdFromAttribute(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }
}
