package ru.jalvitia.konvent.scratch;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.jalvitia.konvent.db.DbTestSupport;
import ru.jalvitia.konvent.db.model.DownloadableFile;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.server.KonventServer;
import ru.jalvitia.konvent.server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class H5ScratchTest {
    @Test
    public void debug() throws Exception {
        KonventServer server = TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        EventManager eventManager = EventManager.getInstance(context);
        java.util.concurrent.atomic.AtomicReference<java.util.List<ru.jalvitia.konvent.db.model.Konvent>> listed = new java.util.concurrent.atomic.AtomicReference<>();
        ru.jalvitia.konvent.manager.KonventsManager.getInstance().updateKonvents(context, listed::set, null);
        assertTrue(TestServer.waitFor(() -> listed.get() != null));
        ru.jalvitia.konvent.db.model.Konvent k = ru.jalvitia.konvent.db.Db.getInstance(context).getKonventDao().byExternalId(1, false);
        eventManager.updateTimetable(k, false);
        assertTrue(TestServer.waitFor(() -> eventManager.getTimeTable() != null
                && ru.jalvitia.konvent.offline.OfflineModeManager.getInstance(context).tasksRunner.allTasks.isEmpty()));
        TimeTable t = eventManager.getTimeTable();
        DownloadableFile map = t.getConvent().getMapFile();
        System.out.println("H5DBG url=" + map.getImageUrl() + " sec=" + map.getSecondaryUrl() + " file=" + map.getImageFile() + " exists=" + map.anyFileExists()
            + " server=" + t.getConvent().getServerUrl(false) + " hits=" + server.getHits("/files/map.png"));
        System.out.println("H5DBG place=" + t.getRooms().get(0).getPlace().getMapFile().getImageUrl() + " exists=" + t.getRooms().get(0).getPlace().getMapFile().anyFileExists());
        server.stop();
    }
}
