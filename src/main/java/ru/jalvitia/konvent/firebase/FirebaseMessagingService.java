/*
 * Handles incoming data messages. A message with an "update" key marks the konvents as not up to
 * date and forces a timetable refresh. A message with both a title and a body becomes a
 * notification, and tapping it opens MessageNotificationActivity with the whole RemoteMessage as
 * an extra.
 */
package ru.jalvitia.konvent.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.dialog.MessageNotificationActivity;
import ru.jalvitia.konvent.manager.EventManager;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * The counter is raised twice per notification, once for the PendingIntent request code and
     * once for the notification id; the first message uses 2001 and 2002. Distinct request codes
     * stop intents that differ only in extras from sharing one PendingIntent.
     */
    public static int notificationCounter = 2000;

    @Override
    public final void onMessageReceived(final RemoteMessage remoteMessage) {

        if (remoteMessage.getData().containsKey("update")) {
            EventManager mEventManager = EventManager.getInstance(this);
            // An update message only refreshes data and shows no notification.
            Db.writer(mEventManager.context).setConventsNotUpToDate(null);
            mEventManager.updateTimetable(null, true);
            return;
        }

        if (!remoteMessage.getData().containsKey("title")) {
            return;
        }

        String messageTitle = remoteMessage.getData().getOrDefault("title", null);
        String messageBody = remoteMessage.getData().getOrDefault("body", null);
        String shortBody = remoteMessage.getData().getOrDefault("short", null);
        String priorityText = remoteMessage.getData().getOrDefault("priority", null);
        int priority = 0;
        // Text that is missing or not a number leaves the priority at 0; for example, "high" gives
        // 0.
        try {
            priority = priorityText != null ? Integer.parseInt(priorityText) : 0;
        } catch (Exception ignored) {
        }

        // A title with no body is dropped, as is any message without a title.
        if (messageTitle == null || messageBody == null) {
            return;
        }

        Intent intent = new Intent(this, MessageNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // RemoteMessage is Parcelable, so the whole message travels in the intent.
        intent.putExtra("GlobalMessageDialogActivity.message", remoteMessage);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, ++notificationCounter,
                intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, (String) null)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(messageTitle)
                .setContentText(shortBody != null ? shortBody : messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(priority);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(++notificationCounter, notificationBuilder.build());
    }
}
