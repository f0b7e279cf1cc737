/*
 * Narrows an event list; implemented by EventShowOptions and MealEventsFilter.
 */
package ru.jalvitia.konvent.model;

import java.util.List;

import ru.jalvitia.konvent.db.model.Event;

public interface IEventsFilter {

	List<Event> filterEvents(List<Event> events);

}
