/*
 * Shows a push message as a dialog, taking the title and body from the message's data payload
 * rather than from its notification part, and closes on the positive button.
 */
package ru.jalvitia.konvent.dialog;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MessageNotificationActivity extends DialogActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Reads the same extra key as GlobalMessageDialogActivity, so one intent extra serves both
        // activities; without it the activity closes at once.
        if (!intent.hasExtra("GlobalMessageDialogActivity.message")) {
            finish();
            return;
        }

        RemoteMessage message = (RemoteMessage) intent.getParcelableExtra("GlobalMessageDialogActivity.message");

        Map<String, String> data = message.getData();
        String title = data.get("title");
        String body = data.get("body");
        String _short = data.get("short");

        String _priority = data.get("priority");
        if (_priority != null) {
            try {
                Integer.parseInt(_priority);
            } catch (Exception ignored) { }
        }

        setTitle(title);
        messageView.setText(body);
    }

    @Override
    public final void onPositiveButtonClick() {
        finish();
    }
}
