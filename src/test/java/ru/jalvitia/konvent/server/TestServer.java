package ru.jalvitia.konvent.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.manager.AppPreferences;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.manager.EventsStatsManager;
import ru.jalvitia.konvent.manager.KonventsManager;
import ru.jalvitia.konvent.manager.LiveImages;
import ru.jalvitia.konvent.offline.OfflineModeManager;

/**
 * For tests: the convent server stand-in on a free loopback port, with the app pointed at it.
 */
public final class TestServer {
    private TestServer() {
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
        OfflineModeManager.instance = null;
        EventManager.instance = null;
        KonventsManager.instance = null;
        LiveImages.instance = null;
        AppPreferences.instance = null;
        EventsStatsManager.instance.sending = false;
        EventsStatsManager.instance.eventsToSend.clear();
        Field db = Db.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        return server;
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
