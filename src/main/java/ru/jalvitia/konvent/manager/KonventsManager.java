/*
 * Fetches the konvent list from the server for the stored org keys and saves it, reporting through
 * optional callbacks. updateKonvents reads the org keys from the database, sends a
 * GetKonventsRequest with a local listener, and on success hands the result to the database
 * writer, whose callback passes the saved konvents to the done callback. On error it logs and
 * posts the failure callback to the main thread through the manager's Handler.
 */
package ru.jalvitia.konvent.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.OrgKey;
import ru.jalvitia.konvent.transport.DataProvider;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestBasicListener;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestErrorListener;
import ru.jalvitia.konvent.transport.v2.base.NetworkRequest;
import ru.jalvitia.konvent.transport.v2.request.GetKonventsRequest;

public final class KonventsManager {
    public static volatile KonventsManager instance;

    /**
     * Main-looper handler, built once per manager, through which failure callbacks reach the UI
     * thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static KonventsManager getInstance() {
        // Double-checked locking through a local copy, so after creation the common path reads the
        // volatile field only once.
        KonventsManager res = instance;
        if(res == null) {
            synchronized (KonventsManager.class) {
                res = instance;
                if(res == null) {
                    res = new KonventsManager();
                    instance = res;
                }
            }
        }
        return res;
    }

    public interface OnConventsUpdatedCallback {
        void onConventsUpdated(List<Konvent> konvents);
    }

    public interface OnConventsUpdateFailedCallback {
        void onConventUpdateFailed();
    }

    public void updateKonvents(Context context, OnConventsUpdatedCallback konventsDoneListener, OnConventsUpdateFailedCallback failedListener) {
        // The org keys are read on the calling thread before the request starts.
        List<OrgKey> orgKeys = Db.getInstance(context).getOrgKeyDao().list(false);

        // Local class so both callbacks can capture the context and the two listeners; one
        // instance serves as both success and error listener.
        final class KonventsUpdateListener implements INetworkRequestBasicListener, INetworkRequestErrorListener {
            @SuppressWarnings("unchecked")
            @Override
            public void onNetworkRequestDone(NetworkRequest request, Object resultObject) {
                List<Konvent> konvents = ((List<Konvent>) resultObject);
                Db.writer(context).updateKonvents(konvents, false, (savedKonvents, changes) -> {
                    if(konventsDoneListener != null) {
                        // Called from the writer's callback on whatever thread it uses; unlike the
                        // failure path it is not posted to the handler.
                        konventsDoneListener.onConventsUpdated(savedKonvents);
                    }
                });
            }

            @Override
            public void onNetworkRequestError(NetworkRequest request, Exception exception) {
                Log.e("KonventsManager", exception.getMessage(), exception);
                if(failedListener != null) {
                    // Posting to the main-looper handler runs the failure callback on the UI
                    // thread whichever thread reported the error.
                    handler.post(() -> failedListener.onConventUpdateFailed());
                }
            }
        }

        KonventsUpdateListener listener = new KonventsUpdateListener();

        new GetKonventsRequest(DataProvider.mInstance.client, orgKeys, listener).execute();
    }
}
