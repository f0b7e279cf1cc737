/*
 * Keeps events whose category is a meal category and whose meal, judged by start time, is among
 * the chosen meal modes. The constructor gathers the timetable's meal categories and falls back to
 * tag lookups when none is flagged as a meal.
 */
package ru.jalvitia.konvent.model;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import ru.jalvitia.konvent.db.model.Category;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.TimeTable;

public final class MealEventsFilter implements IEventsFilter {

	public final ArrayList<Category> categories;
	public final Category category;
	public final boolean isTwoShiftsDinner;

	public final EnumSet<MealMode> meals;

	public MealEventsFilter(EnumSet<MealMode> meals, TimeTable timeTable) {
		this.meals = meals;
		categories = new ArrayList<>();
		for (Category category : timeTable.getCategories()) {
			if (category.isMeal()) {
				categories.add(category);
			}
		}

		// With exactly one meal category, filterEvents matches against it alone; otherwise it uses
		// the categories list.
		if (categories.size() == 1) {
			category = categories.get(0);
		} else {
			category = null;
		}
		Konvent convent = timeTable.getConvent();
		isTwoShiftsDinner = convent.isTwoShiftsDinner();
		// The fallback adds one category for each selected mode. Dinner and Dinner2 both look up
		// the dinner tag, so that category can appear twice, which contains tolerates.
		if (categories.size() == 0) {
			for (MealMode mealMode : meals) {
				switch (mealMode) {
					case Breakfast:
						categories.add(timeTable.getCategoryByTag("meal breakfast"));
						break;

					case Dinner:
					case Dinner2:
						categories.add(timeTable.getCategoryByTag("meal dinner"));
						break;

					case Supper:
						categories.add(timeTable.getCategoryByTag("meal supper"));
						break;
				}
			}
		}
	}

	@Override
	public List<Event> filterEvents(List<Event> events) {
		if (category != null) {
			ArrayList<Event> filteredEvents = new ArrayList<Event>();
			if (category != null) {
				for (Event event : events) {
					if (category.equals(event.getCategory())) {
						if (meals.contains(getEventMealMode(event))) {
							filteredEvents.add(event);
						}
					}
				}
			}
			return filteredEvents;
		} else {
			ArrayList<Event> filteredEvents = new ArrayList<Event>();
			for (Event event : events) {
				if (categories.contains(event.getCategory())) {
					if (meals.contains(getEventMealMode(event))) {
						filteredEvents.add(event);
					}
				}
			}
			return filteredEvents;
		}
	}

	public MealMode getEventMealMode(Event event) {
		// Classifies by start hour: before 12 is Breakfast, before 17 is Dinner, and later is
		// Supper. With two dinner shifts, a dinner that starts off the hour goes to Dinner2, so
		// 13:30 is Dinner2 while 13:00 is Dinner.
		int hours = event.getStartTime().getHour();
		if (hours < 12) {
			return MealMode.Breakfast;
		}
		if (hours < 17) {
			if (!isTwoShiftsDinner || event.getStartTime().getMinute() == 0) {
				return MealMode.Dinner;
			} else {
				return MealMode.Dinner2;
			}
		}
		return MealMode.Supper;
	}

}
