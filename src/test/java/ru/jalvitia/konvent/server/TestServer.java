package ru.jalvitia.konvent.server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.DbTestSupport;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.manager.AppPreferences;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.manager.EventsStatsManager;
import ru.jalvitia.konvent.manager.KonventsManager;
import ru.jalvitia.konvent.manager.LiveImages;
import ru.jalvitia.konvent.offline.OfflineModeManager;

/**
 * For tests: the convent server stand-in on a free loopback port, with the app pointed at it.
 * As a rule ({@code @Rule public final TestServer testServer = new TestServer();}) it starts
 * the stand-in before each test (before the test's @Before methods) and stops it after.
 */
public final class TestServer extends ExternalResource {
    /** The running stand-in, set in before(). */
    public KonventServer server;

    @Override
    protected void before() throws Exception {
        server = start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Starts the stand-in on the data of stubs/server/data, sets the app's konvent.server.url to
     * its convent list and drops the app's singletons left by an earlier test (they outlive a
     * Robolectric test and would hold its application and database). Stop it with stop().
     */
    public static KonventServer start() throws Exception {
        KonventServer server = new KonventServer(new File("stubs/server/data"));
        server.start(0);
        System.setProperty("konvent.server.url", server.getListUrl());
        DbTestSupport.resetSingletons();
        KonventsManager.instance = null;
        LiveImages.instance = null;
        AppPreferences.instance = null;
        EventsStatsManager.instance.sending = false;
        EventsStatsManager.instance.eventsToSend.clear();
        return server;
    }

    /** Fetches the convent list through KonventsManager and returns the listed convents. */
    public static List<Konvent> listKonvents(Context context) {
        AtomicReference<List<Konvent>> listed = new AtomicReference<>();
        KonventsManager.getInstance().updateKonvents(context, listed::set, null);
        assertTrue(waitFor(() -> listed.get() != null));
        return listed.get();
    }

    /**
     * Lists the convents, gets EventManager, saves convent externalId as the selected one and
     * downloads its timetable once, in the chooser's order; returns the timetable once loaded and
     * the task queue empty.
     */
    public static TimeTable chooseConvent(Context context, int externalId) {
        listKonvents(context);
        Konvent konvent = Db.getInstance(context).getKonventDao().byExternalId(externalId, false);
        EventManager eventManager = EventManager.getInstance(context);
        konvent.saveAsSelectedToPreferences(context);
        eventManager.updateTimetable(konvent, false);
        assertTrue(waitFor(() -> eventManager.getTimeTable() != null
                && OfflineModeManager.getInstance(context).tasksRunner.allTasks.isEmpty()));
        return eventManager.getTimeTable();
    }

    /**
     * Lets the main looper run, its clock moving on 50 ms a step, until condition holds; gives up
     * after 15 s of real time. Returns the last value of condition.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
