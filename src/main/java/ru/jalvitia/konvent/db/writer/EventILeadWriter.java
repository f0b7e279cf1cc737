package ru.jalvitia.konvent.db.writer;

import java.util.List;

import ru.jalvitia.konvent.db.Daos;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Item;

public class EventILeadWriter implements IWriteDbTask<Event, Object>, IEventUpdateTask {
    private final Event event;
    private final boolean iWillLead;

    public EventILeadWriter(Event event, boolean iWillLead) {
        this.event = event;
        this.iWillLead = iWillLead;
        event.setILead(iWillLead);
    }

    @Override
    public boolean applyTo(List<Event> events) {
        var event = Item.findByIdInList(events, this.event.getId());
        boolean changed = false;
        if(event != null) {
            // Example: a listed event already leading, with iWillLead true, gives false.
            changed = event.isILead() != iWillLead;
            event.setILead(iWillLead);
        }
        return changed;
    }

    @Override
    public Event write(Daos db) {
        // The row is reloaded by id so that only this flag is written onto it. If no row exists,
        // nothing is written, but the caller's event is still returned.
        var event = db.getEventDao().getById(this.event.getId());
        if (event != null) {
            event.setILead(iWillLead);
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
