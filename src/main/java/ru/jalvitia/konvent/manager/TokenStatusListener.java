/*
 * Handles the end of a Firebase token fetch and the failure of a konvent list load. A new token is
 * recorded, given a status that depends on whether an earlier token was pending or delivered, and
 * uploaded for the saved konvent. All token handling runs under
 * FirebaseInstanceIDService.tokenStatusSync, so the status read and the update that follows cannot
 * interleave with other token work.
 */
package ru.jalvitia.konvent.manager;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.firebase.FirebaseInstanceIDService;
import ru.jalvitia.konvent.model.FirebaseTokenLiveData;

import static ru.jalvitia.konvent.firebase.FirebaseInstanceIDService.TokenStatus.*;

public final class TokenStatusListener implements OnCompleteListener<String>, KonventsManager.OnConventsUpdateFailedCallback {
    private final Context appContext;

    public TokenStatusListener(Context context) {
        appContext = context;
    }

    @Override
    public void onConventUpdateFailed() {
        Toast.makeText(appContext, R.string.errorLoadingKonventsList, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(Task<String> task) {
        Context context = appContext;
        synchronized (FirebaseInstanceIDService.tokenStatusSync) {
            // A failed fetch, or a null result, leaves the status and stored token untouched.
            if (!task.isSuccessful())
                return;

            // Reading the result can throw; the error is logged and the update dropped.
            try {
                if (task.getResult() == null)
                    return;
            } catch(Exception e) {
                Log.e("MyFirebaseIIDService", "initTokenStatus: ", e);
                return;
            }

            String newToken = task.getResult();
            // The same token as the one already known changes nothing and triggers no upload.
            if (newToken.equals(FirebaseTokenLiveData.INSTANCE.getValue()))
                return;

            FirebaseTokenLiveData.INSTANCE.set(newToken);
            String tokenOld = null;
            // The old token depends on the current status: while UPDATING, the one still awaiting
            // replacement is in fbase.old; once UPDATED, the delivered one is in fbase; any other
            // status has none.
            switch(FirebaseInstanceIDService.tokenStatus) {
                case UPDATING:
                    tokenOld = PreferenceManager.getDefaultSharedPreferences(context).getString("fbase.old", null);
                    break;
                case UPDATED:
                    tokenOld = PreferenceManager.getDefaultSharedPreferences(context).getString("fbase", null);
                    break;
                case NOT_AVAILABLE:
                    break;
                default:
                    break;
            }

            // With an old token to replace, the status becomes UPDATING; otherwise it becomes
            // DELIVERING.
            FirebaseInstanceIDService.updateStatus(context, tokenOld != null ? FirebaseInstanceIDService.TokenStatus.UPDATING
                    : FirebaseInstanceIDService.TokenStatus.DELIVERING, newToken, tokenOld);

            // Status becomes DELIVERING (UPDATING with a replaced token) even when no konvent is
            // stored and no upload follows.
            Konvent konvent = Konvent.loadFromPreferences(context);
            if (konvent != null)
                FirebaseInstanceIDService.uploadTokentoServer(context, konvent, newToken, tokenOld);
        }
    }
}
