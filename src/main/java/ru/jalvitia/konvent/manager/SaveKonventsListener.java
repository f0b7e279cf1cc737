/*
 * Network listener that stores a received konvent list through the database writer before handing
 * the result to a wrapped listener along with the original request. Errors are logged and
 * forwarded only when the wrapped listener also implements INetworkRequestErrorListener; otherwise
 * they stop here.
 */
package ru.jalvitia.konvent.manager;

import android.content.Context;
import android.util.Log;

import java.util.List;

import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestBasicListener;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestErrorListener;
import ru.jalvitia.konvent.transport.v2.base.NetworkRequest;

public final class SaveKonventsListener implements INetworkRequestBasicListener, INetworkRequestErrorListener {
    public final Context context;
    public final INetworkRequestBasicListener listener;

    public SaveKonventsListener(Context context, INetworkRequestBasicListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onNetworkRequestDone(NetworkRequest networkRequest, Object o) {
        // The result object is cast to a raw List with no check and passed to the writer.
        Db.writer(this.context).updateKonvents((List) o, false, (konvents, changes) -> {
            // Passes on the konvents from the writer's callback, not the raw network result.
            this.listener.onNetworkRequestDone(networkRequest, konvents);
        });
    }

    @Override
    public void onNetworkRequestError(NetworkRequest networkRequest, Exception exception) {
        // Logs under the KonventsManager tag, so these errors appear alongside that class's own.
        Log.e("KonventsManager", exception.getMessage(), exception);
        if (this.listener instanceof INetworkRequestErrorListener) {
            ((INetworkRequestErrorListener)this.listener).onNetworkRequestError(networkRequest, exception);
        }

    }
}
