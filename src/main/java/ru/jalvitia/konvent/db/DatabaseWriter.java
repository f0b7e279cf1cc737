/*
 * Front door for database writes. Each public method wraps its arguments in a dedicated
 * writer-task object and passes it, together with the caller's IWriteDbCallback, to
 * DbWriter.postWrite. The two type parameters of each callback are fixed per task, so a callback
 * must match the task it is given to. Listeners for write activity are registered on the same
 * DbWriter. No method here touches a DAO directly; all writes go through dbWriter.
 */
package ru.jalvitia.konvent.db;

import java.util.List;

import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.EventNote;
import ru.jalvitia.konvent.db.model.EventStat;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.OrgKey;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.db.model.TimetableUpdates;
import ru.jalvitia.konvent.db.writer.DbWriter;
import ru.jalvitia.konvent.db.writer.DeleteItemTask;
import ru.jalvitia.konvent.db.writer.DeleteNoteWriter;
import ru.jalvitia.konvent.db.writer.EventILeadWriter;
import ru.jalvitia.konvent.db.writer.EventIShallGoWriter;
import ru.jalvitia.konvent.db.writer.EventRatingWriter;
import ru.jalvitia.konvent.db.writer.IWriteDbCallback;
import ru.jalvitia.konvent.db.writer.NoteWriter;
import ru.jalvitia.konvent.db.writer.SaveItemTask;
import ru.jalvitia.konvent.db.writer.SaveOrgKeyTask;
import ru.jalvitia.konvent.db.writer.SetConventsNotUpToDateWriter;
import ru.jalvitia.konvent.db.writer.UpdateConventsTask;
import ru.jalvitia.konvent.db.writer.UpdateEventStatsSentToServer;
import ru.jalvitia.konvent.db.writer.UpdateTimetableTask;
import ru.jalvitia.konvent.db.writer.WishesWriter;
import ru.jalvitia.konvent.transport.v2.model.WishesList;

public class DatabaseWriter {

    private final Daos daos;
    private final DbWriter dbWriter;

    /**
     * The DbWriter is built from the same Daos instance that is kept here, so writes use the same
     * DAOs as reads through that instance.
     */
    public DatabaseWriter(Daos daos) {
        this.daos = daos;
        dbWriter = new DbWriter(daos);
    }

    /**
     * Forwards to DbWriter; this class keeps no listeners of its own.
     */
    public void addListener(DbWriter.DbWriterListener listener) {
        dbWriter.addListener(listener);
    }

    public void deleteEventNote(EventNote note, IWriteDbCallback<EventNote, Object> callback) {
        dbWriter.postWrite(new DeleteNoteWriter(note), callback);
    }

    /**
     * Works for any entity type; the type parameter only ties the item to the callback's first
     * type argument.
     */
    public <T> void fullDelete(T item, IWriteDbCallback<T, Object> callback) {
        dbWriter.postWrite(new DeleteItemTask<T>(item), callback);
    }

    public <T> void save(T object, IWriteDbCallback<T, Object> callback) {
        dbWriter.postWrite(new SaveItemTask<T>(object), callback);
    }

    public void saveOrgKey(OrgKey orgKey, IWriteDbCallback<OrgKey, Object> callback) {
        dbWriter.postWrite(new SaveOrgKeyTask(orgKey), callback);
    }

    public void saveWishes(WishesList wishesList, IWriteDbCallback<List<Event>, Object> callback) {
        dbWriter.postWrite(new WishesWriter(wishesList), callback);
    }

    public void setConventsNotUpToDate(IWriteDbCallback<List<Konvent>, Object> callback) {
        dbWriter.postWrite(new SetConventsNotUpToDateWriter(), callback);
    }

    /**
     * The only write whose callback carries a List<EventStat> in both type arguments.
     */
    public void updateEventStatsSentToServer(List<EventStat> stats, IWriteDbCallback<List<EventStat>, List<EventStat>> callback) {
        dbWriter.postWrite(new UpdateEventStatsSentToServer(stats), callback);
    }

    /**
     * The isDevServer flag is passed unchanged into the task together with the list.
     */
    public void updateKonvents(List<Konvent> konvents, boolean isDevServer, IWriteDbCallback<List<Konvent>, Object> callback) {
        dbWriter.postWrite(new UpdateConventsTask(konvents, isDevServer), callback);
    }

    /**
     * The callback's second type argument is TimetableUpdates rather than Object, unlike most of
     * the other writes.
     */
    public void updateTimetable(TimeTable timeTable, IWriteDbCallback<TimeTable, TimetableUpdates> callback) {
        dbWriter.postWrite(new UpdateTimetableTask(timeTable), callback);
    }

    public void writeEventILead(Event event, boolean iLead, IWriteDbCallback<Event, Object> callback) {
        dbWriter.postWrite(new EventILeadWriter(event, iLead), callback);
    }

    public void writeEventIShallGo(Event event, boolean iShallGo, IWriteDbCallback<Event, Object> callback) {
        dbWriter.postWrite(new EventIShallGoWriter(event, iShallGo), callback);
    }

    /**
     * The callback is typed on both the note and its event, matching the two arguments given to
     * NoteWriter.
     */
    public void writeEventNote(Event event, EventNote note, IWriteDbCallback<EventNote, Event> callback) {
        dbWriter.postWrite(new NoteWriter(event, note), callback);
    }

    public void writeEventRating(Event event, int rating, IWriteDbCallback<Event, Object> callback) {
        dbWriter.postWrite(new EventRatingWriter(event, rating), callback);
    }
}
