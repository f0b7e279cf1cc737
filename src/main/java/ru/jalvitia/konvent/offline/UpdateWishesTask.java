/*
 * Fetches the wishes list as a delayed task, switching between the primary and secondary server on
 * each run. Responses go through UpdateWishesTaskListener and UpdateWishesTaskErrorListener
 * created with class id 0, which call back into this task. A failure is passed to
 * onTaskFailedCallback on the main thread only once errorReportCounter reaches zero.
 */
package ru.jalvitia.konvent.offline;

import android.os.Handler;
import android.os.Looper;

import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.model.FirebaseTokenLiveData;
import ru.jalvitia.konvent.transport.DataProvider;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestListener;
import ru.jalvitia.konvent.transport.v2.base.NetworkRequest;
import ru.jalvitia.konvent.transport.v2.model.WishesList;
import ru.jalvitia.konvent.transport.v2.request.GetWishesRequest;

public final class UpdateWishesTask extends DelayedTask {

    /**
     * Bound to the main looper, so onTaskFailed runs on the main thread whatever thread reports
     * the network error.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final INetworkRequestListener.ListenerWrapper networkListener;
    public final Konvent konvent;
    public boolean useSecondaryServer = false;
    /**
     * With 2, the first failure is silent and the second is reported; later failures are ignored.
     */
    public int errorReportCounter = 2;
    public final OnTaskDoneCallback<WishesList> onTaskDoneCallback;
    public final OnTaskFailedCallback onTaskFailedCallback;

    public UpdateWishesTask(
            Konvent konvent,
            OnTaskDoneCallback<WishesList> onTaskDoneCallback,
            OnTaskFailedCallback onTaskFailedCallback
    ) {
        // Class id 0 makes both listeners cast their target to UpdateWishesTask.
        this.networkListener = new INetworkRequestListener.ListenerWrapper<>(
                new UpdateWishesTaskListener(this, 0),
                new UpdateWishesTaskErrorListener(this, 0)
        );
        this.konvent = konvent;
        this.onTaskDoneCallback = onTaskDoneCallback;
        this.onTaskFailedCallback = onTaskFailedCallback;
    }

    @Override
    public int getPriority() {
        return 7;
    }

    @Override
    public void setUsePrimaryServer() {
        useSecondaryServer = false;
    }

    void onNetworkRequestError(NetworkRequest request, Exception e) {
        // The runner is notified even when no failure callback is set; in that case the counter is
        // never decremented.
        notifyError();
        if (onTaskFailedCallback == null) {
            return;
        }
        if (errorReportCounter > 0) {
            --errorReportCounter;
            if (errorReportCounter == 0) {
                handler.post(() -> onTaskFailedCallback.onTaskFailed(e));
            }
        }
    }

    @Override
    public void run() {
        DataProvider dataProvider = DataProvider.mInstance;
        String token = FirebaseTokenLiveData.INSTANCE.getValue();
        new GetWishesRequest(dataProvider.client, konvent, useSecondaryServer, token, networkListener).execute();
        // Runs go primary, secondary, primary and so on; setUsePrimaryServer puts the next run
        // back on the primary server.
        useSecondaryServer = !useSecondaryServer;
    }

}
