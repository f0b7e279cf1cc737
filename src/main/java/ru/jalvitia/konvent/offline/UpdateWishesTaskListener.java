/*
 * Implements four callback interfaces in one class, and each method casts target to a different
 * type. An instance therefore works only for the interface whose expected type its target has. A
 * finished wishes request is saved through the database writer and the task is marked done. A
 * database write forwards the konvent list to an OnConventsUpdatedCallback. A konvents-update
 * failure shows an error message on a SettingsFragment's view. A loaded image makes a room
 * holder's map visible.
 */
package ru.jalvitia.konvent.offline;

import android.view.View;

import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.TheApplication;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.DownloadableFile;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.db.writer.IWriteDbCallback;
import ru.jalvitia.konvent.fragments.SettingsFragment;
import ru.jalvitia.konvent.manager.KonventsManager;
import ru.jalvitia.konvent.manager.ResultCallback;
import ru.jalvitia.konvent.model.Message;
import ru.jalvitia.konvent.model.UrlImageItem;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestBasicListener;
import ru.jalvitia.konvent.transport.v2.base.NetworkRequest;
import ru.jalvitia.konvent.transport.v2.model.WishesList;
import ru.jalvitia.konvent.viewholder.DownlodableImageViewHolder;
import ru.jalvitia.konvent.viewholder.RoomFullViewHolder;

public final class UpdateWishesTaskListener implements KonventsManager.OnConventsUpdateFailedCallback, IWriteDbCallback, INetworkRequestBasicListener, DownlodableImageViewHolder.OnImageLoadedCallback {
    @Override
    public void onImageLoaded(UrlImageItem imageItem) {
        // Used as an image callback, the target must be a RoomFullViewHolder.
        RoomFullViewHolder holder = (RoomFullViewHolder) target;
        Room room = holder.room;
        // With no room or no map file, visibility is left unchanged.
        if (room != null) {
            DownloadableFile df = room.getPlace().getMapFile();
            if (df != null) {
                // Only the room's own map image reveals mapView; other images loaded for this
                // holder have no effect.
                if (df.getImageUrl().equals(imageItem.getImageUrl())) {
                    holder.mapView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onNetworkRequestDone(NetworkRequest request, Object result) {
        UpdateWishesTask task = (UpdateWishesTask) target;
        WishesList list = (WishesList) result;
        // ResultCallback kind 5 receives the outcome of saving the wishes.
        Db.writer(TheApplication.context).saveWishes(
                list,
                new ResultCallback(task, list, 5)
        );
        // Called once saveWishes returns, not from the write callback.
        task.notifyDone();
    }

    @Override
    public void onDbWritten(Object value, Object id) {
        KonventsManager.OnConventsUpdatedCallback callback = (KonventsManager.OnConventsUpdatedCallback) target;
        // Unchecked cast: the writer must pass a List<Konvent> as the value.
        List<Konvent> list = (List<Konvent>) value;
        if (callback != null) {
            // the callback is either the EventManager or the SettingsFragment one (ResultCallback
            // kinds 0 and other), which forwards the list on
            callback.onConventsUpdated(list);
        }
    }

    @Override
    public void onConventUpdateFailed() {
        SettingsFragment fragment = (SettingsFragment) target;
        // The message is attached to the fragment's current view.
        new Message(fragment.getView(), R.string.errorLoadingKonventsList).show();
    }

    private final Object target;
    private final int classId;

    public UpdateWishesTaskListener(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }
}
