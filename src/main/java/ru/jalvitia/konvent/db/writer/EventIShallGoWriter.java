/*
 * Sets the attend flag on one event and marks it as expecting a notification. This happens first
 * on the given object in the constructor, then in a loaded list via applyTo, then on the stored
 * row in write.
 */
package ru.jalvitia.konvent.db.writer;

import java.util.List;

import ru.jalvitia.konvent.db.Daos;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Item;

public class EventIShallGoWriter implements IWriteDbTask<Event, Object>, IEventUpdateTask {
    private final Event event;
    private final boolean iShallGo;

    public EventIShallGoWriter(Event event, boolean iShallGo) {
        this.event = event;
        this.iShallGo = iShallGo;
        event.setiShallGo(iShallGo);
        event.setExpectingToNotify(true);
    }

    @Override
    public boolean applyTo(List<Event> events) {
        var event = Item.findByIdInList(events, this.event.getId());
        boolean changed = false;
        if(event != null) {
            // applyTo changes only the attend flag, not expecting-to-notify.
            changed = event.isiWillGo() != iShallGo;
            event.setiShallGo(iShallGo);
        }
        return changed;
    }

    @Override
    public Event write(Daos db) {
        var event = db.getEventDao().getById(this.event.getId());
        if(event != null) {
            // The stored row gets expecting-to-notify unless its category exists, refreshes
            // successfully and is a meal. For a meal event the stored flag keeps its value, while
            // the constructor set it on the caller's object regardless. refresh is called only
            // when the category is not null.
            if(event.getCategory() == null || !db.refresh(event.getCategory()) || !event.getCategory().isMeal()) {
                event.setExpectingToNotify(true);
            }
            event.setiShallGo(iShallGo);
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
