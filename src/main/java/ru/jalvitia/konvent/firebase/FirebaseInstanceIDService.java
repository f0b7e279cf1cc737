/*
 * Tracks the messaging token and whether it has reached the selected konvent's server, as a small
 * state machine kept both in the static tokenStatus and in default shared preferences. onNewToken
 * stores a fresh token as DELIVERING, or as UPDATING with the token it replaces under "fbase.old".
 * initTokenStatus reloads the saved status and resends a token left in either of those states.
 * onKonventSelected resends the stored token to a newly chosen konvent. Every status change goes
 * through updateStatus under tokenStatusSync, and each upload is a
 * SendFirebaseTokenToServerRequest that reports to a ResultCallback.
 */
package ru.jalvitia.konvent.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.manager.TokenStatusListener;
import ru.jalvitia.konvent.manager.ResultCallback;
import ru.jalvitia.konvent.model.FirebaseTokenLiveData;
import ru.jalvitia.konvent.transport.DataProvider;
import ru.jalvitia.konvent.transport.v2.request.SendFirebaseTokenToServerRequest;

/**
 * The class extends the app's own message service, so it also inherits that class's handling of
 * incoming messages.
 */
public class FirebaseInstanceIDService extends FirebaseMessagingService {
    /**
     * Lock that makes a change to tokenStatus and its saved copy happen as one step.
     */
    public static final Object tokenStatusSync = new Object();

    /**
     * The token's statuses, 1-based ints. TokenStatusNames.name and
     * valueOf turn them into the names kept under "fbase.status" and back.
     */
    public static final class TokenStatus {
        public static final int NOT_AVAILABLE = 1;
        public static final int DELIVERING = 2;
        public static final int UPDATED = 3;
        public static final int UPDATING = 4;
    }

    // 1-based status code, one of TokenStatus
    public static int tokenStatus = TokenStatus.NOT_AVAILABLE;

    public static void initTokenStatus(final Context context) {
        // The token request finishes asynchronously; the rest of this method runs without waiting
        // for it.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenStatusListener(context));

        synchronized (tokenStatusSync) {
            // Restores the status that updateStatus saved; when nothing has been saved, the name
            // "None" is passed to valueOf.
            tokenStatus = TokenStatusNames.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("fbase.status", "None"));
        }

        Konvent konvent = Konvent.loadFromPreferences(context);
        // Without a selected konvent there is no server to send to, so the saved status is kept as
        // it is.
        if (konvent == null) return;

        String token = null;
        String oldToken = null;
        // Only unfinished states are resent. UPDATED and NOT_AVAILABLE leave token null, and only
        // UPDATING also sends the old token.
        switch (tokenStatus) {
            case TokenStatus.DELIVERING:
                token = PreferenceManager.getDefaultSharedPreferences(context).getString("fbase", null);
                break;
            case TokenStatus.UPDATING:
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                token = prefs.getString("fbase", null);
                oldToken = prefs.getString("fbase.old", null);
                break;
        }
        if (token != null) {
            uploadTokentoServer(context.getApplicationContext(), konvent, token, oldToken);
        }
    }

    public static void onKonventSelected(Konvent currentKonvent, Context context) {
        String token = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("fbase", null);
        if (token != null) {
            // The status is written before the upload starts.
            updateStatus(context, TokenStatus.DELIVERING, token, null);
            uploadTokentoServer(context, currentKonvent, token, null);
        }
    }

    /**
     * The field and all three keys are set together under the lock. apply writes to disk
     * asynchronously, and a null oldToken removes "fbase.old".
     */
    public static void updateStatus(Context context, int status, String token, String oldToken) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        synchronized (tokenStatusSync) {
            tokenStatus = status;
            prefs.edit()
                    .putString("fbase", token)
                    .putString("fbase.old", oldToken)
                    .putString("fbase.status", TokenStatusNames.name(tokenStatus))
                    .apply();
        }
    }

    public static void uploadTokentoServer(final Context context, Konvent konvent,
                                           final String token, final String oldToken) {
        ResultCallback callback = new ResultCallback(context, token, 2);

        // If the konvent has no server URL, nothing is sent and the status stays DELIVERING or
        // UPDATING, so initTokenStatus tries again later.
        if (konvent.getServerUrl(false) != null) {
            new SendFirebaseTokenToServerRequest(DataProvider.mInstance.client, konvent, token, oldToken, context, callback).execute();
        }
    }

    @Override
    public final void onNewToken(String token) {
        FirebaseTokenLiveData.INSTANCE.set(token);
        Log.d("MyFirebaseIIDService", "Refreshed token: " + token);

        String oldToken = null;
        // After UPDATED, the token already on the server, stored in "fbase", becomes the old one.
        // During an unfinished UPDATING, the first old token is kept instead of the unconfirmed
        // one in "fbase". For DELIVERING or NOT_AVAILABLE there is no old token.
        switch (tokenStatus) {
            case TokenStatus.UPDATED:
                oldToken = PreferenceManager.getDefaultSharedPreferences(this).getString("fbase", null);
                break;
            case TokenStatus.UPDATING:
                oldToken = PreferenceManager.getDefaultSharedPreferences(this).getString("fbase.old", null);
                break;
        }

        // Saved before the upload check, so the new token persists even when no konvent is
        // selected. With a replaced token it is UPDATING, so a resend still names the old one.
        updateStatus(this, oldToken != null ? TokenStatus.UPDATING : TokenStatus.DELIVERING, token, oldToken);

        Konvent konvent = Konvent.loadFromPreferences(this);
        if (konvent != null) {
            uploadTokentoServer(getApplicationContext(), konvent, token, oldToken);
        }
    }
}
