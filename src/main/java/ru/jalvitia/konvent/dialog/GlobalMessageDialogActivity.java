/*
 * Shows the raw contents of a Firebase RemoteMessage passed in the intent as plain text in the
 * dialog's message view: its sender, every data entry, and any notification title and body. The
 * activity closes itself when the extra is missing or when the positive button is pressed.
 */
package ru.jalvitia.konvent.dialog;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class GlobalMessageDialogActivity extends DialogActivity {
    public RemoteMessage message;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (!intent.hasExtra("GlobalMessageDialogActivity.message")) {
            finish();
            return;
        }

        message = (RemoteMessage) intent.getParcelableExtra("GlobalMessageDialogActivity.message");

        setTitle("Message");
        StringBuilder sb = new StringBuilder();
        if (message.getFrom() != null) {
            sb.append("From: ");
            sb.append(message.getFrom());
            sb.append("\n");
        }
        // Each data pair becomes an indented line in the map's iteration order; for example the
        // pair room=A becomes the line "  room: A".
        if (message.getData().size() > 0) {
            sb.append("Data: \n");
            Map<String, String> data = message.getData();
            for (String key : data.keySet()) {
                String value = data.get(key);
                sb.append("  ");
                sb.append(key);
                sb.append(": ");
                sb.append(value);
                sb.append("\n");
            }
        }

        if (message.getNotification() != null) {
            RemoteMessage.Notification notification = message.getNotification();
            sb.append("Notification:\n");
            sb.append("  Title: ");
            sb.append(notification.getTitle());
            sb.append("\n");
            sb.append("  Body: ");
            sb.append(notification.getBody());
            sb.append("\n");
        }

        // This local string shadows the message field, which still holds the RemoteMessage.
        String message = sb.toString();
        messageView.setText(message);
    }

    @Override
    public final void onPositiveButtonClick() {
        finish();
    }
}
