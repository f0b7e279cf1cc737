/*
 * Attaches a note to an event. The constructor sets it on the given event, applyTo sets it on a
 * loaded list entry, and write saves the note and links it to the stored event. Unlike the other
 * writers here, getUpdates returns the event, which DbWriter passes to the callback.
 */
package ru.jalvitia.konvent.db.writer;

import java.util.List;

import ru.jalvitia.konvent.db.Daos;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.EventNote;
import ru.jalvitia.konvent.db.model.Item;

public class NoteWriter implements IWriteDbTask<EventNote, Event>, IEventUpdateTask {
    private final Event event;
    private final EventNote note;

    public NoteWriter(Event event, EventNote note) {
        this.event = event;
        this.note = note;
        event.setNote(note);
    }

    @Override
    public boolean applyTo(List<Event> events) {
        var event = Item.findByIdInList(events, getEventId());
        boolean changed = false;
        if(event != null) {
            // Counts as a change only when the listed event had no note, so replacing one note
            // with another returns false.
            changed = event.getNote() == null;
            event.setNote(note);
        }
        return changed;
    }

    @Override
    public Event getUpdates() {
        return event;
    }

    @Override
    public EventNote write(Daos db) {
        // The note is saved before the event row is updated to point at it.
        db.getEventNoteDao().save(note);
        var eventFromDb = db.getEventDao().getById(this.event.getId());
        if (eventFromDb != null) {
            eventFromDb.setNote(note);
            db.getEventDao().updateEvent(eventFromDb);
        }
        return note;
    }

    @Override
    public int getEventId() {
        // The id comes from the note's event, not from the event field, and is 0 when the note has
        // no event.
        return note.getEvent() == null? 0: note.getEvent().getId();
    }
}
