/*
 * Reads and writes the note attached to an event, found through the event's id in the event
 * column.
 */
package ru.jalvitia.konvent.db.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.model.EventNote;
import ru.jalvitia.konvent.util.Util;

public class EventNoteDao extends BaseDaoImpl<EventNote, Integer> {
    public EventNoteDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, EventNote.class);
    }

    /**
     * Returns the first matching note, or null when the event has none or the query fails.
     */
    public EventNote forEvent(int eventId) {
        EventNote note = null;

        try {
            note = queryBuilder().where().eq("event", eventId).queryForFirst();
        } catch (SQLException e) {
            Log.e("Konvent", "forEvent: ", e);
            Util.handleSilentException(e);
        }

        return note;
    }

    /**
     * An id of 0 marks a note not yet stored, so it is inserted; any other id updates the existing
     * row; every failure is only logged.
     */
    public void save(EventNote note) {
        try {
            if (note.getId() == 0) {
                create(note);
            } else {
                update(note);
            }
        } catch (Exception e) {
            Log.e("Konvent", "save: ", e);
        }
    }

    /**
     * Failures are logged and swallowed, so the caller cannot tell whether the row was removed.
     */
    public void deleteNote(EventNote note) {
        try {
            super.delete(note);
        } catch (Exception e) {
            Log.e("Konvent", "save: ", e);
        }
    }

}
