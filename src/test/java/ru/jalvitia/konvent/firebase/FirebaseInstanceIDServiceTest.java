/*
 * Builds FirebaseInstanceIDService with Robolectric, calls onMessageReceived and onNewToken
 * directly, and checks the results against a TestServer rule and the shadow notification manager.
 * A message with an "update" key triggers one more timetable download and no notification. One
 * with a title and a body becomes a notification whose intent opens MessageNotificationActivity,
 * and one missing either gives no notification. New tokens are posted for the selected convent
 * with the token they replace, and the static tokenStatus shows whether the server took them.
 */
package ru.jalvitia.konvent.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.dialog.MessageNotificationActivity;
import ru.jalvitia.konvent.offline.OfflineModeManager;
import ru.jalvitia.konvent.server.TestServer;

/**
 * The messaging service as the system drives it: messages delivered and new tokens handed to it.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseInstanceIDServiceTest {
    @Rule
    public final TestServer testServer = new TestServer();
    private Context context;
    private FirebaseInstanceIDService service;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate, as the system would before delivering anything.
        service = Robolectric.buildService(FirebaseInstanceIDService.class).create().get();
    }

    /** Convent 1 from the server's list, saved and selected as the chooser does. */
    private Konvent selectKonvent() {
        // Stores the server's convent list so that convent 1 has a row to select.
        TestServer.listKonvents(context);
        Konvent konvent = Db.getInstance(context).getKonventDao().byExternalId(1, false);
        konvent.saveAsSelectedToPreferences(context);
        return konvent;
    }

    private static RemoteMessage message(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("server@fcm.googleapis.com");
        // Reads the arguments as key and value pairs: ("update", "1") adds one data entry, and an
        // odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2)
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        return builder.build();
    }

    private boolean timetableTasksDone() {
        // An empty task list means the reload started by the message has finished.
        return OfflineModeManager.getInstance(context).tasksRunner.allTasks.isEmpty();
    }

    @Test
    public void updateMessageReloadsTheTimetable() {
        TestServer.chooseConvent(context, 1);
        // Counted after choosing, since choosing already downloads the timetable once.
        int downloads = testServer.server.getHits("/konvent/1/timetable");

        service.onMessageReceived(message("update", "1", "title", "ignored"));

        // Exactly one more download, and the task queue drained.
        assertTrue(TestServer.waitFor(() -> testServer.server.getHits("/konvent/1/timetable") == downloads + 1
                && timetableTasksDone()));
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void messageBecomesANotificationThatOpensIt() {
        service.onMessageReceived(message("title", "Ужин переносится", "body", "Ужин в 20:00 в большом зале",
                "short", "Ужин в 20:00"));

        List<Notification> notifications = shadowOf(notificationManager()).getAllNotifications();
        assertEquals(1, notifications.size());
        // The notification text is the "short" value, while the activity shows the full body.
        assertEquals("Ужин в 20:00", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The intent saved in the content PendingIntent starts the activity just as tapping the
        // notification would.
        Intent intent = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        MessageNotificationActivity activity = Robolectric.buildActivity(MessageNotificationActivity.class, intent)
                .setup().get();
        assertEquals("Ужин переносится", activity.getTitle().toString());
        assertEquals("Ужин в 20:00 в большом зале", activity.messageView.getText().toString());
    }

    @Test
    public void messageWithoutTitleOrBodyIsDropped() {
        service.onMessageReceived(message("body", "Ужин в 20:00"));
        // One message lacks a title and the other a body; neither gives a notification.
        service.onMessageReceived(message("title", "Ужин переносится"));

        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void newTokenIsSentToTheServerWithTheTokenItReplaces() {
        // Without a selected convent there is no convent to send the token for.
        selectKonvent();

        service.onNewToken("token-1");

        assertTrue(TestServer.waitFor(() -> FirebaseInstanceIDService.tokenStatus == FirebaseInstanceIDService.TokenStatus.UPDATED));
        // The server stores the token under the selected convent's id.
        assertEquals(1, ((Number) testServer.server.getToken("token-1").get("convent_id")).intValue());

        service.onNewToken("token-2");

        assertTrue(TestServer.waitFor(() -> testServer.server.getToken("token-2") != null));
        // The second token carries the first as old_id.
        assertEquals("token-1", testServer.server.getToken("token-2").get("old_id"));
    }

    @Test
    public void tokenRefusedByTheServerStaysNotUpdated() throws Exception {
        selectKonvent();
        // The token is sent to the convent's timetable path, so failing that path makes the server
        // refuse it.
        testServer.server.fail("/konvent/1/timetable");

        service.onNewToken("token-1");

        // One hit shows that the request was made and answered with an error.
        assertTrue(TestServer.waitFor(() -> testServer.server.getHits("/konvent/1/timetable") == 1));
        // the answer reaches the request's listener on a pool thread just after the hit
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // After the refusal the status stays DELIVERING and never becomes UPDATED.
        assertEquals(FirebaseInstanceIDService.TokenStatus.DELIVERING, FirebaseInstanceIDService.tokenStatus);
    }
}
