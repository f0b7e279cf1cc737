/*
 * Serves as a shared callback for database writes, network requests and konvent list updates. The
 * int kind chooses how the two stored objects, first and second, are cast and used. Each method
 * reads kind by itself, so one instance is meant for one of these roles, and its first and second
 * must match what that role casts them to.
 */
package ru.jalvitia.konvent.manager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;

import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.OrgKey;
import ru.jalvitia.konvent.db.writer.IWriteDbCallback;
import ru.jalvitia.konvent.dialog.orgkeys.EditOrgKeyViewHolder;
import ru.jalvitia.konvent.dialog.orgkeys.OrgKeyListFragment;
import ru.jalvitia.konvent.dialog.orgkeys.OrgKeyRecyclerViewAdapter;
import ru.jalvitia.konvent.firebase.FirebaseInstanceIDService;
import ru.jalvitia.konvent.fragments.SettingsFragment;
import ru.jalvitia.konvent.offline.UpdateWishesTask;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestBasicListener;
import ru.jalvitia.konvent.transport.v2.base.NetworkRequest;
import ru.jalvitia.konvent.transport.v2.model.WishesList;

public final class ResultCallback implements IWriteDbCallback, INetworkRequestBasicListener, KonventsManager.OnConventsUpdatedCallback {
    private final int kind;
    private final Object first, second;

    public ResultCallback(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onDbWritten(@NonNull Object result, Object arg) {
        // Kind 1 runs after an org key is deleted. It removes the first row with the same id from
        // the target list fragment, tells the adapter which position went, and refreshes the paste
        // button. A target that is not an OrgKeyListFragment is left alone.
        switch(kind) {
            case 1: {
                EditOrgKeyViewHolder holder = (EditOrgKeyViewHolder) first;
                OrgKey key = (OrgKey) second;

                Fragment fragment = holder.fragment.getTargetFragment();
                if (fragment instanceof OrgKeyListFragment) {
                    OrgKeyListFragment orgKeyListFragment = (OrgKeyListFragment) fragment;
                    OrgKeyRecyclerViewAdapter adapter = orgKeyListFragment.adapter;
                    for(int i = 0; i < adapter.mValues.size(); i++) {
                        if (adapter.mValues.get(i).getId() == key.getId()) {
                            adapter.mValues.remove(i);
                            adapter.notifyItemRemoved(i);
                            break;
                        }
                    }
                    orgKeyListFragment.updatePasteButton();
                }
                break;
            }
            // Any kind other than 1 and 4 treats first as an UpdateWishesTask and second as its
            // wishes. It ignores the written result and hands the wishes to the task's done
            // callback on the task's handler. Without a callback, nothing happens.
            default: {
                final UpdateWishesTask task = (UpdateWishesTask) first;
                final WishesList data = (WishesList) second;
                if (task.onTaskDoneCallback != null)
                    task.handler.post(() ->
                    task.onTaskDoneCallback.onTaskDone(task, data));
                break;
            }
            // Kind 4 forwards the written result, cast to a konvent list, to the listener held in
            // first, together with the request held in second.
            case 4: {
                ((INetworkRequestBasicListener)first).onNetworkRequestDone((NetworkRequest) second, (List<Konvent>) result);
                break;
            }
        }
    }

    /**
     * Kind 0: first is the EventManager and second the konvent selected before the reload. Any
     * other kind: first is the SettingsFragment, marked updated, and the shared EventManager, if
     * any, is told.
     */
    @Override
    public void onConventsUpdated(List<Konvent> konvents) {
        switch (kind) {
            case 0:
                ((EventManager) first).onConventsUpdatedAfterUpdateKeys((Konvent) second, konvents);
                break;
            default: {
                SettingsFragment fragment = (SettingsFragment) first;
                fragment.conventsUpdated = true;
                EventManager eventManager = EventManager.instance;
                if (eventManager != null) {
                    eventManager.onConventsUpdatedAfterUpdateKeys((Konvent) second, konvents);
                }
                break;
            }
        }
    }

    @Override
    public void onNetworkRequestDone(NetworkRequest req, Object result) {
        // Ignores kind: first is a Context and second is the token string, which is marked UPDATED
        // once the request finishes.
        FirebaseInstanceIDService.updateStatus((Context) first, FirebaseInstanceIDService.TokenStatus.UPDATED, (String) this.second, null);
    }
}
