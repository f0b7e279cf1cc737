/*
 * Removes an event's note in three places. The constructor detaches it from the note's event
 * object at once, applyTo clears it in an already loaded event list, and write deletes the note
 * row and clears the link on the stored event.
 */
package ru.jalvitia.konvent.db.writer;

import java.util.List;

import ru.jalvitia.konvent.db.Daos;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.EventNote;
import ru.jalvitia.konvent.db.model.Item;

public class DeleteNoteWriter implements IWriteDbTask<EventNote, Object>, IEventUpdateTask {

    private final EventNote note;

    public DeleteNoteWriter(EventNote note) {
        this.note = note;
        // This runs at construction, before any write, so the caller's event shows no note
        // immediately.
        var event = note.getEvent();
        if(event != null) {
            event.setNote(null);
        }
    }

    @Override
    public boolean applyTo(List<Event> events) {
        var event = Item.findByIdInList(events, getEventId());
        boolean changed = false;
        if(event != null) {
            // changed is true only when the listed event still had a note; an event missing from
            // the list gives false.
            changed = event.getNote() != null;
            event.setNote(null);
        }
        return changed;
    }

    @Override
    public EventNote write(Daos db) {
        db.getEventNoteDao().deleteNote(note);
        var event = note.getEvent();
        if(event != null) {
            // The event is reloaded by id, so the stored row is what gets updated; an event with
            // no stored row is left alone. write always returns null.
            event = db.getEventDao().getById(event.getId());
            if (event != null) {
                event.setNote(null);
                db.getEventDao().updateEvent(event);
            }
        }
        return null;
    }

    @Override
    public int getEventId() {
        // A note without an event yields 0, which is then the id applyTo looks up.
        return note.getEvent() == null? 0: note.getEvent().getId();
    }

    @Override
    public Object getUpdates() {
        return null;
    }
}
