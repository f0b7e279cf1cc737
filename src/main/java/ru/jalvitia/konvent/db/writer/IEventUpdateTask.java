/*
 * Lets a pending event change be replayed onto an event list; applyTo reports whether it altered
 * anything.
 */
package ru.jalvitia.konvent.db.writer;

import java.util.List;

import ru.jalvitia.konvent.db.model.Event;

public interface IEventUpdateTask {
    boolean applyTo(List<Event> events);
    int getEventId();
}
