/*
 * Runs the app's network code under Robolectric against the rule's HTTP server, covering three
 * paths: convent listing gated by an org key, the stats upload with its pending-notification
 * bookkeeping, and errors from a failing address, a non-JSON body and a missing file. Results
 * arrive asynchronously, so each check polls with TestServer.waitFor and asserts that it returned
 * true. Steps share the database, the default preferences and the manager singletons, so their
 * order within a test matters.
 */
package ru.jalvitia.konvent.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.OrgKey;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.manager.EventsStatsManager;
import ru.jalvitia.konvent.manager.KonventsManager;
import ru.jalvitia.konvent.server.TestServer;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestListener;
import ru.jalvitia.konvent.transport.v2.request.GetFileRequest;
import ru.jalvitia.konvent.transport.v2.request.GetWishesRequest;

/**
 * Convent list, stats and error paths of the requests, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    @Rule
    public final TestServer testServer = new TestServer();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Syncs the list through TestServer.listKonvents, then reads the stored convents straight
     * back, so it relies on the sync having finished when that call returns. The ids are sorted so
     * that results compare with a fixed list such as [1, 2].
     */
    private List<Integer> updateKonvents() {
        TestServer.listKonvents(context);
        List<Integer> ids = new ArrayList<>();
        for (Konvent k : Db.getInstance(context).getKonventDao().listKonvents(false, false)) {
            ids.add(k.externalId);
        }
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void keyLockedConventIsListedOnlyWithItsKey() throws Exception {
        assertEquals(List.of(1), updateKonvents());

        Db.getInstance(context).getOrgKeyDao().create(new OrgKey(0, "MASTER-2027", "seminar"));

        assertEquals(List.of(1, 2), updateKonvents());
    }

    @Test
    public void statsAreRecordedByTheServerAndEventsMarkedSent() {
        // The stats are expected under the fbase value, which is why getStat below asks for
        // device-1. commit writes synchronously, so the value is in place before any send.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fbase", "device-1").commit();
        updateKonvents();
        EventManager eventManager = EventManager.getInstance(context);
        // Starts loading the timetable of convent 1. Event 102 can only be looked up after waitFor
        // has seen getTimeTable return non-null.
        eventManager.updateTimetable(Db.getInstance(context).getKonventDao().byExternalId(1, false), false);
        assertTrue(TestServer.waitFor(() -> eventManager.getTimeTable() != null));
        Event event = eventManager.getTimeTable().getEventByExternalId(102);
        // The count is atomic, and a count of 2 means both writes are stored before the pending
        // list is checked.
        AtomicInteger written = new AtomicInteger();
        Db.writer(context).writeEventIShallGo(event, true, (a, b) -> written.incrementAndGet());
        Db.writer(context).writeEventRating(event, 4, (a, b) -> written.incrementAndGet());
        assertTrue(TestServer.waitFor(() -> written.get() == 2));
        assertFalse(Db.getInstance(context).genEventsExpectingNotification().isEmpty());

        // The wait passes once nothing awaits notification. The server must then hold go as 1 and
        // mark as the rating 4, both as Long values.
        EventsStatsManager.instance.notifyEvent(context, event);

        assertTrue(TestServer.waitFor(() -> Db.getInstance(context).genEventsExpectingNotification().isEmpty()));
        Map<String, Object> stat = testServer.server.getStat("device-1", 102);
        assertEquals(1L, stat.get("go"));
        assertEquals(4L, stat.get("mark"));

        // a send asked for while one is in flight waits for its reply, then goes out alone
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefKonvent", "1").commit(); // the chosen convent
        EventsStatsManager stats = EventsStatsManager.instance;
        assertTrue(TestServer.waitFor(stats.eventsToSend::isEmpty)); // the reply above handled
        // Hits on the timetable address so far, for example 3, so that exactly 4 must follow.
        int posts = testServer.server.getHits("/konvent/1/timetable");
        // Forces the in-flight state without a real request. onNetworkRequestDone below then plays
        // its reply with a null request and an empty list.
        stats.sending = true;
        stats.notifyEvent(context, event);
        stats.updateEventsFromDb(context); // as after a timetable update
        stats.onNetworkRequestDone(null, new ArrayList<>()); // the reply of the one in flight
        assertTrue(TestServer.waitFor(() -> !stats.sending && stats.eventsToSend.isEmpty()));
        assertEquals(posts + 1, testServer.server.getHits("/konvent/1/timetable"));
    }

    @Test
    public void serverErrorAndNonJsonBodyReachTheErrorListener() {
        // From here on the list address answers with an error, so updateKonvents must call its
        // third argument, which sets the flag.
        testServer.server.fail("/api/konvent");
        AtomicBoolean failed = new AtomicBoolean();
        KonventsManager.getInstance().updateKonvents(context, null, () -> failed.set(true));
        assertTrue(TestServer.waitFor(failed::get));

        // Its org-data address is a PNG, so the wishes request gets a body that JSON parsing
        // rejects, and its error callback must receive a JSONException.
        Konvent konvent = new Konvent();
        konvent.externalId = 1;
        konvent.setOrgDataUrl(testServer.server.getBaseUrl() + "/files/map.png");
        AtomicReference<Exception> error = new AtomicReference<>();
        new GetWishesRequest(DataProvider.mInstance.client, konvent, false, null,
                new INetworkRequestListener.ListenerWrapper<>(null, (request, e) -> error.set(e))).execute();
        assertTrue(TestServer.waitFor(() -> error.get() != null));
        assertTrue(error.get() instanceof JSONException);

        // After the error callback, no file may remain at the target path.
        File file = new File(context.getFilesDir(), "none.png");
        AtomicReference<Exception> fileError = new AtomicReference<>();
        new GetFileRequest<>(DataProvider.mInstance.client, testServer.server.getBaseUrl() + "/2/none.png", file, null,
                new INetworkRequestListener.ListenerWrapper<>(null, (request, e) -> fileError.set(e))).execute();
        assertTrue(TestServer.waitFor(() -> fileError.get() != null)); // 404
        assertFalse(file.exists());
    }
}
