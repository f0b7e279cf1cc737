/*
 * Reads user settings from the app's default SharedPreferences through a lazily created singleton.
 * The boolean getters return a default when a key is absent, and getEventShowOptions packs two of
 * them into an EventShowOptions whose other arguments are fixed. The three reminder checks read
 * one string set, "reminders", and test it for a flag name.
 */
package ru.jalvitia.konvent.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

import ru.jalvitia.konvent.model.EventShowOptions;

public final class AppPreferences {
    public static volatile AppPreferences instance;
    public SharedPreferences preferences;

    public static AppPreferences getInstance(Context context) {
        // Double-checked locking: the volatile field makes the unsynchronized check see a fully
        // built instance, and the inner check stops two threads that both passed the first check
        // from each creating one.
        if(instance == null) {

            synchronized (AppPreferences.class) {

                if(instance == null) {
                    instance = new AppPreferences(context);
                }
            }
        }
        return instance;
    }

    public AppPreferences(Context context) {
        // Using the application context keeps the singleton from holding on to an activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public boolean getOnlyToday() {
        return preferences.getBoolean("onlyToday", false);
    }

    public boolean getShowPast() {
        return preferences.getBoolean("showPast", true);
    }



    public EventShowOptions getEventShowOptions() {

        return new EventShowOptions(
                false,
                getShowPast(),
                1,
                getOnlyToday(),
                false,
                null,
                null,
                null
        );
    }

    public boolean isAddToCalendar() {
        Set<String> remRemind = preferences.getStringSet("reminders", null);
        // With no stored set, adding to the calendar and the 15-minute reminder default to on
        // while the 30-minute reminder defaults to off; a stored empty set turns all three off.
        if(remRemind == null) return true;
        return remRemind.contains("addToCalendar");
    }

    public boolean isCalendarRemind15() {
        Set<String> remRemind = preferences.getStringSet("reminders", null);
        if(remRemind == null) return true;
        return remRemind.contains("reminder15");
    }

    public boolean isCalendarRemind30() {
        Set<String> remRemind = preferences.getStringSet("reminders", null);
        if(remRemind == null) return false;
        return remRemind.contains("reminder30");
    }
}
