/*
 * Sets a rating on one event: in memory at construction, in a loaded list via applyTo, and on the
 * stored row in write. The constructor and write also mark the event as expecting a notification.
 */
package ru.jalvitia.konvent.db.writer;

import java.util.List;

import ru.jalvitia.konvent.db.Daos;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Item;

public class EventRatingWriter implements IWriteDbTask<Event, Object>, IEventUpdateTask {
    private final Event event;
    private final int rating;

    public EventRatingWriter(Event event, int rating) {
        this.event = event;
        this.rating = rating;
        // The cast to byte keeps only values from -128 to 127; 200, for example, becomes -56.
        event.setRating((byte) rating);
        event.setExpectingToNotify(true);
    }

    @Override
    public boolean applyTo(List<Event> events) {
        var event = Item.findByIdInList(events, this.event.getId());
        boolean changed = false;
        if(event != null) {
            // applyTo touches only the rating, not expecting-to-notify.
            changed = event.getRating() != rating;
            event.setRating((byte) rating);
        }
        return changed;
    }

    @Override
    public Event write(Daos db) {
        // With no stored row nothing is written, but the caller's event is returned either way.
        var event = db.getEventDao().getById(this.event.getId());
        if(event != null) {
            event.setRating((byte) rating);
            event.setExpectingToNotify(true);
            db.getEventDao().updateEvent(event);
        }
        return this.event;
    }

    @Override
    public int getEventId() {
        return event.getId();
    }

    @Override
    public Object getUpdates() {
        return null;
    }
}
