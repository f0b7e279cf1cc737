/*
 * Tests the EventManager singleton against the database without a server. Timetables come from
 * DbTestSupport.importTimetable with the sample JSON. Writes made through Db.writer must reach the
 * loaded timetable, even after a garbage collection and only when a write completes. Other checks
 * cover a room lookup that misses and whether a convent whose timetable was saved twice needs an
 * update.
 */
package ru.jalvitia.konvent.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.DbTestSupport;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.db.writer.DbWriter;
import ru.jalvitia.konvent.db.writer.EventIShallGoWriter;
import ru.jalvitia.konvent.server.TestServer;

/**
 * The loaded timetable kept in step with the database.
 */
@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {
    private Context context;
    private EventManager eventManager;

    @Before
    public void setUp() throws Exception {
        // Reset must come before getInstance, or the manager left by an earlier test, bound to its
        // old application, would be returned.
        DbTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        eventManager = EventManager.getInstance(context);
    }

    @Test
    public void writesStillReachTheLoadedTimetableAfterAGarbageCollection() throws Exception {
        TimeTable timeTable = DbTestSupport.importTimetable(context, DbTestSupport.sampleJson());
        // A weak reference to an otherwise unreferenced object is cleared once a collection has
        // actually run. Up to 20 System.gc calls are made until that happens, so anything
        // reachable only weakly is gone before the write.
        WeakReference<Object> probe = new WeakReference<>(new Object());
        for (int i = 0; i < 20 && probe.get() != null; i++) {
            System.gc();
        }

        // The event as another screen reads it from the database, not the timetable's own.
        Event history = Db.getInstance(context).getEventDao().getById(timeTable.getEventByExternalId(102).getId());
        // the shown timetable takes the write when it is done, not when it starts
        AtomicBoolean takenAtStart = new AtomicBoolean();
        // Records true only if a not-done notification arrives while the timetable's event already
        // carries the mark; compareAndSet(false, ...) keeps the first true once set.
        DbWriter.DbWriterListener startProbe = (task, done) -> takenAtStart.compareAndSet(false,
                !done && eventManager.getTimeTable().getEventByExternalId(102).isiWillGo());
        Db.writer(context).addListener(startProbe);
        Db.writer(context).writeEventIShallGo(history, true, null);

        assertTrue(TestServer.waitFor(() -> eventManager.getTimeTable().getEventByExternalId(102).isiWillGo()));
        assertFalse(takenAtStart.get());
        // Keeps the local listener strongly reachable until here, so a collection during the wait
        // above cannot clear it if the writer holds listeners only weakly.
        Reference.reachabilityFence(startProbe);
        // A not-done notification for a writer that would clear the mark leaves it set, so the
        // start of a write alone does not change the loaded timetable.
        new DbWriterStateListener(eventManager, 0).onDbWriterStateChanged(new EventIShallGoWriter(history, false), false);
        assertTrue(eventManager.getTimeTable().getEventByExternalId(102).isiWillGo());
    }

    @Test
    public void roomNeitherLoadedNorStoredIsNull() {
        // Id -1 is neither in the loaded timetable nor in the database, so the lookup must fall
        // through to null rather than throw.
        assertNull(eventManager.getRoomById(-1));
    }

    @Test
    public void storedConventIsUpToDateOnceItsTimetableIsSavedAgain() throws Exception {
        DbTestSupport.importTimetable(context, DbTestSupport.sampleJson());
        // A second import of the same JSON saves the convent's timetable again; the stored convent
        // read afterwards must not ask for a new download.
        DbTestSupport.importTimetable(context, DbTestSupport.sampleJson());

        Konvent stored = Db.getInstance(context).getKonventDao().byExternalId(1, false);
        assertFalse(eventManager.shouldUpdate(eventManager.tryLoadTimetable(stored)));
    }
}
