package ru.jalvitia.konvent.db;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.db.writer.IWriteDbCallback;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.offline.OfflineModeManager;
import ru.jalvitia.konvent.server.TestServer;

/**
 * For database tests: a fresh Db per test, the sample timetable, and writes waited for.
 */
public final class DbTestSupport {
    public static final String SAMPLE = "stubs/server/data/1/timetable.json";

    private DbTestSupport() {
    }

    /**
     * Drops the Db, EventManager and task queue of an earlier test, so the next use opens this
     * test's db.
     */
    public static void resetSingletons() throws Exception {
        Field instance = Db.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        EventManager.instance = null;
        OfflineModeManager.instance = null;
    }

    public static JSONObject sampleJson() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(SAMPLE)), StandardCharsets.UTF_8));
    }

    /** Convent 1 as the convent list gives it. */
    public static Konvent konvent() throws Exception {
        return new Konvent(new JSONObject("{\"id\": 1, \"title\": \"Летний конвент\", \"timetable\": \"/konvent/1/timetable\"}"), false);
    }

    public static TimeTable timeTable(Context context, JSONObject json) throws Exception {
        return new TimeTable(konvent(), json, context.getFilesDir());
    }

    /** Hands a downloaded timetable to EventManager and waits until the saved one is shown. */
    public static TimeTable importTimetable(Context context, JSONObject json) throws Exception {
        EventManager eventManager = EventManager.getInstance(context);
        TimeTable before = eventManager.getTimeTable();
        TimeTable timeTable = timeTable(context, json);
        eventManager.onTimetableUpdated(timeTable.getConvent(), timeTable, false);
        assertTrue(TestServer.waitFor(() -> eventManager.getTimeTable() != before));
        return eventManager.getTimeTable();
    }

    /** Posts a write and lets the main looper run until its callback has the result. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Object[] write(Consumer<IWriteDbCallback> post) {
        AtomicReference<Object[]> done = new AtomicReference<>();
        post.accept((IWriteDbCallback) (result, changes) -> done.set(new Object[]{result, changes}));
        assertTrue(TestServer.waitFor(() -> done.get() != null));
        return done.get();
    }

    /** Saves the timetable as EventManager does and returns the TimetableUpdates. */
    public static Object saveTimetable(Context context, TimeTable timeTable) {
        return write(cb -> Db.writer(context).updateTimetable(timeTable, cb))[1];
    }
}
