/*
 * Meal kinds a user can choose to see, read from preferences.
 */
package ru.jalvitia.konvent.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import ru.jalvitia.konvent.R;

public enum MealMode {

	Breakfast,
	Dinner,
	Dinner2,
	Supper;

	public static EnumSet<MealMode> fromPreferences(SharedPreferences preferences, Context context) {
		// A missing prefFeed set falls back to the default entries from resources.
		Set<String> prefFeed = preferences.getStringSet("prefFeed", null);
		if (prefFeed == null) {
			prefFeed = new HashSet<>();
			String[] defaultFeed = context.getResources().getStringArray(R.array.list_preference_entry_values_feed_default);
			for (String entry : defaultFeed) {
				prefFeed.add(entry);
			}
		}
		EnumSet<MealMode> eventsFilters = EnumSet.noneOf(MealMode.class);
		for (String s : prefFeed) {
			// Names that are not MealMode constants are skipped, so the result may be empty.
			try {
				eventsFilters.add(MealMode.valueOf(s));
			} catch (Exception e) {
				// do nothing
			}
		}
		return eventsFilters;
	}

}
