/*
 * Tests downloads that run through OfflineModeManager's task queue against the test server. The
 * cases are a timetable download with its version check, the fallback to a secondary timetable
 * address, where the network receiver is registered, and a map file download through LiveImages.
 * The helpers list the convents and start EventManager.updateTimetable. They then wait until a
 * timetable is loaded and tasksRunner.allTasks is empty, so later hit counts are final.
 */
package ru.jalvitia.konvent.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.DownloadableFile;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.manager.LiveImages;
import ru.jalvitia.konvent.server.TestServer;

/**
 * Timetable and file downloads through the offline queue, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTasksTest {
    @Rule
    public final TestServer testServer = new TestServer();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** Convent 1 as the server lists it, saved in the db. */
    private Konvent listedKonvent() {
        // Fetching the list saves the listed convents, so the DAO lookup by external id 1 finds a
        // row.
        TestServer.listKonvents(context);
        return Db.getInstance(context).getKonventDao().byExternalId(1, false);
    }

    /** Downloads convent 1's timetable through EventManager and waits until it is shown. */
    private TimeTable downloadTimetable(Konvent konvent) {
        EventManager eventManager = EventManager.getInstance(context);
        eventManager.updateTimetable(konvent, false);
        // Waiting only for the timetable is not enough: tasks queued after it, such as the wishes
        // download, must also have drained.
        assertTrue(TestServer.waitFor(() -> eventManager.getTimeTable() != null
                && OfflineModeManager.getInstance(context).tasksRunner.allTasks.isEmpty()));
        return eventManager.getTimeTable();
    }

    @Test
    public void timetableIsDownloadedOnceWhileItsVersionStaysTheSame() {
        TimeTable timeTable = downloadTimetable(listedKonvent());

        assertEquals(1, testServer.server.getHits("/konvent/1/timetable"));
        // One wishes request follows the one timetable request.
        assertEquals(1, testServer.server.getHits("/konvent/1/wishes")); // the new timetable's wishes
        assertNotNull(timeTable.getEventByExternalId(101));
        Konvent stored = Db.getInstance(context).getKonventDao().byExternalId(1, false);
        // The stored convent carries version 3 after the download; the second update below
        // compares against it.
        assertEquals(3, stored.getVersion());

        EventManager.getInstance(context).updateTimetable(stored, false);
        // The second update adds one version request, making two in all, while the timetable count
        // stays at 1, so an unchanged version skips the download.
        assertTrue(TestServer.waitFor(() -> testServer.server.getHits("/konvent/1/version") == 2
                && OfflineModeManager.getInstance(context).tasksRunner.allTasks.isEmpty()));
        assertEquals(1, testServer.server.getHits("/konvent/1/timetable"));
    }

    @Test
    public void failingTimetableAddressFallsBackToTheSecondaryOne() {
        downloadTimetable(listedKonvent());
        Konvent stored = Db.getInstance(context).getKonventDao().byExternalId(1, false);
        assertTrue(stored.hasSecondaryUrl());
        // From here the primary timetable address fails; the convent was checked above to have a
        // secondary address to fall back on.
        testServer.server.fail("/konvent/1/timetable");

        EventManager.getInstance(context).updateTimetable(stored, true);

        // The fallback is confirmed by one hit on the secondary path and a second hit on the
        // primary one: the first download plus the failed attempt.
        assertTrue(TestServer.waitFor(() -> testServer.server.getHits("/1/timetable.json") == 1
                && OfflineModeManager.getInstance(context).tasksRunner.allTasks.isEmpty()));
        assertEquals(2, testServer.server.getHits("/konvent/1/timetable"));
    }

    @Test
    public void networkReceiverIsRegisteredOnTheApplicationNotOnTheFirstCaller() {
        List<BroadcastReceiver> onCaller = new ArrayList<>();
        // The override records every receiver registered on this wrapper; getInstance must
        // register on the application context instead, so the list stays empty.
        Context screen = new ContextWrapper(context) { // a context that ends, as an activity's does
            @Override
            public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
                onCaller.add(receiver);
                return super.registerReceiver(receiver, filter);
            }
        };
        OfflineModeManager.getInstance(screen);
        assertTrue(onCaller.isEmpty());
    }

    @Test
    public void mapFileIsDownloadedIntoItsDownloadableFile() throws Exception {
        Konvent konvent = listedKonvent();
        OfflineModeManager.getInstance(context);
        // The file points at the server's /2/map.png and is kept under the app's files directory.
        DownloadableFile map = new DownloadableFile(konvent, context.getFilesDir(), testServer.server.getBaseUrl() + "/2/map.png");

        LiveImages.getInstance().download(map, false);

        assertTrue(TestServer.waitFor(() -> map.getImageFile().exists()
                && OfflineModeManager.getInstance(context).tasksRunner.allTasks.isEmpty()));
        // The saved bytes must equal the source file in stubs/server/data, the directory
        // TestServer.start serves.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/2/map.png").toPath()),
                Files.readAllBytes(map.getImageFile().toPath()));
    }
}
