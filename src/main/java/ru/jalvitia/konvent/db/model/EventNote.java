/*
 * EventNote is a persisted note with text and a time, attached to exactly one event and one
 * konvent by non-null foreign keys. Its id is generated by the database, and the event-taking
 * constructor copies the konvent from the event.
 */
package ru.jalvitia.konvent.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.time.LocalDateTime;

import ru.jalvitia.konvent.db.LocalDateTimePersister;

@DatabaseTable(tableName = EventNote.TABLE_NAME)
public class EventNote {

    public static final String TABLE_NAME = "event_note";

    public static final String KEY_TIME = "time";
    public static final String KEY_EVENT = "event";

    /**
     * Stored with the same LocalDateTime persister as the event times.
     */
    @DatabaseField(columnName = KEY_TIME, persisterClass = LocalDateTimePersister.class)
    public LocalDateTime time;

    /**
     * Required foreign key, indexed.
     */
    @DatabaseField(canBeNull = false, foreign = true, index = true, columnName = KEY_EVENT)
    public Event event;

    @DatabaseField
    public String text;

    @DatabaseField(columnName = Item.KEY_ID, generatedId = true)
    public int id;


    @DatabaseField(canBeNull = false, foreign = true, index = true, columnName = Item.KEY_KONVENT)
    public Konvent konvent;

    /**
     * No-arg constructor used by ORMLite.
     */
    public EventNote() {
    }

    /**
     * Takes the konvent from the event, so both foreign keys point to the same konvent.
     */
    public EventNote(Event event) {
        this.event = event;
        konvent = event.getKonvent();
    }

    public Event getEvent() {
        return event;
    }

    public int getId() {
        return id;
    }

    public Konvent getKonvent() {
        return konvent;
    }

    public String getText() {
        return text;
    }

    public LocalDateTime getTime() {
        return time;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKonvent(Konvent konvent) {
        this.konvent = konvent;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(LocalDateTime time) {
        this.time = time;
    }
}
