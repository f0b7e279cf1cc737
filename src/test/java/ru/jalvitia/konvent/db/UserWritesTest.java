/*
 * Saves the sample timetable through Db.writer and applies the user's going flag, rating, lead
 * flag and note. It then reads them back after reopening with fresh singletons, so the values come
 * from the database file and not from objects cached in memory. A second test feeds three convent
 * lists to updateKonvents: a convent left out of a shorter list is hidden, a renamed one changes
 * in the timetable already shown, and one listed again is shown again.
 */
package ru.jalvitia.konvent.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.EventNote;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.server.TestServer;

/**
 * The user's own writes go through DbWriter and are read back from the file; the convent
 * list import.
 */
@RunWith(RobolectricTestRunner.class)
public class UserWritesTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Without the reset, Db and the task queue of an earlier test would still be in use.
        DbTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    /** A new Db reads from the file, past the DAOs' object cache. */
    private Db reopened() throws Exception {
        // Dropping the singleton makes getInstance build a new Db, so nothing cached by the
        // previous one answers the reads.
        DbTestSupport.resetSingletons();
        return Db.getInstance(context);
    }

    @Test
    public void goLeadRatingAndNoteAreStoredAndTheNoteIsDeleted() throws Exception {
        TimeTable timeTable = DbTestSupport.timeTable(context, DbTestSupport.sampleJson());
        // Saved straight through the writer, not through EventManager; the events of timeTable are
        // then used only for their ids.
        DbTestSupport.saveTimetable(context, timeTable);
        Event opening = timeTable.getEventByExternalId(101);
        Event workshop = timeTable.getEventByExternalId(104);
        EventNote note = new EventNote(opening);
        note.text = "Занять место у сцены";

        // Each write waits for its callback before the next one starts, so they reach the database
        // in this order.
        DatabaseWriter writer = Db.writer(context);
        DbTestSupport.write(cb -> writer.writeEventIShallGo(opening, true, cb));
        DbTestSupport.write(cb -> writer.writeEventRating(opening, 4, cb));
        DbTestSupport.write(cb -> writer.writeEventILead(workshop, true, cb));
        DbTestSupport.write(cb -> writer.writeEventNote(opening, note, cb));

        Db db = reopened();
        Event stored = db.getEventDao().getById(opening.getId());
        assertTrue(stored.isiWillGo());
        assertEquals(4, stored.getRating());
        assertTrue(db.getEventDao().getById(workshop.getId()).isILead());
        EventNote storedNote = stored.getNote();
        // Reloads the note's row before its text and event are read.
        db.refresh(storedNote);
        assertEquals("Занять место у сцены", storedNote.getText());
        assertEquals(opening.getId(), storedNote.getEvent().getId());

        DbTestSupport.write(cb -> Db.writer(context).deleteEventNote(storedNote, cb));
        // A note on an event that has no stored row (any more) is deleted too.
        Event gone = new Event();
        gone.setId(999);
        // An event with only id 999 set has no stored row, and deleting its note must still call
        // back.
        DbTestSupport.write(cb -> Db.writer(context).deleteEventNote(new EventNote(gone), cb));

        // Read after another reopen, so the deletion is checked in the file.
        assertNull(reopened().getEventDao().getById(opening.getId()).getNote());
    }

    /**
     * Builds a convent the way the server list gives it: id, title and timetable path only.
     */
    private static Konvent listed(int id, String title) throws Exception {
        return new Konvent(new JSONObject().put("id", id).put("title", title)
                .put("timetable", "/konvent/" + id + "/timetable"), false);
    }

    @Test
    public void conventMissingFromAShorterServerListIsTheOnlyOneMarkedDeletedAndTheLoadedOneIsRenamed() throws Exception {
        // Importing first gives convent 1 a timetable whose convent object can show the rename.
        TimeTable loaded = DbTestSupport.importTimetable(context, DbTestSupport.sampleJson());
        List<Konvent> first = Arrays.asList(listed(1, "Летний конвент"), listed(2, "Зимний конвент"));
        List<Konvent> second = Arrays.asList(listed(1, "Летний конвент 2027"));
        DbTestSupport.write(cb -> Db.writer(context).updateKonvents(first, false, cb));

        // The second list drops convent 2 and renames convent 1.
        DbTestSupport.write(cb -> Db.writer(context).updateKonvents(second, false, cb));
        // Waited for rather than asserted at once: the new name reaches the shown timetable's
        // convent after the write's callback.
        assertTrue(TestServer.waitFor(() -> "Летний конвент 2027".equals(loaded.getConvent().getDisplayName())));

        // Read from a reopened Db, so the hidden flag comes from the file; convent 2 is left out
        // and only convent 1 is shown.
        List<Konvent> shown = reopened().getKonventDao().listKonvents(false, false);
        assertEquals(1, shown.size());
        assertEquals(1, shown.get(0).getExternalId());

        // listed again, e.g. when its org key is added back, it is shown again
        List<Konvent> third = Arrays.asList(listed(1, "Летний конвент 2027"), listed(2, "Зимний конвент"));
        DbTestSupport.write(cb -> Db.writer(context).updateKonvents(third, false, cb));
        // Listing convent 2 again brings the shown count back to 2.
        assertEquals(2, reopened().getKonventDao().listKonvents(false, false).size());
    }
}
