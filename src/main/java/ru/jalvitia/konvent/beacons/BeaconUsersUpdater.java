/*
 * Listens to a network request. It publishes a finished result into the shared BleUsersLiveData
 * and resets the requesting flag that BeaconUsersManager sets. Each terminal callback (done,
 * error, cancel) clears the flag so the manager may mark a new request. The start callback does
 * nothing.
 */
package ru.jalvitia.konvent.beacons;

import android.os.Looper;

import androidx.annotation.NonNull;

import ru.jalvitia.konvent.transport.v2.base.INetworkRequestListener;
import ru.jalvitia.konvent.transport.v2.base.NetworkRequest;

public final class BeaconUsersUpdater implements INetworkRequestListener
{
    public final BleUsersLiveData liveData;
    /**
     * Volatile, so a write from a callback thread is seen by updateIfShould on the main thread.
     */
    public volatile boolean requesting = false;

    public BeaconUsersUpdater(BleUsersLiveData liveData) {
        this.liveData = liveData;
    }

    @Override
    public void onNetworkRequestStart(@NonNull NetworkRequest networkRequest) {
    }

    @Override
    public void onNetworkRequestDone(@NonNull NetworkRequest networkRequest, @NonNull Object result) {
        // The result must be a BeaconUsers, or the cast throws.
        final BeaconUsers users = (BeaconUsers) result;
        // setValue is only allowed on the main thread
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
            liveData.setValue(users);
        else
            liveData.postValue(users);
        // Cleared only after the value is handed to the live data.
        requesting = false;
    }

    @Override
    public void onNetworkRequestError(@NonNull NetworkRequest networkRequest, @NonNull Exception e) {
        requesting = false;
    }

    @Override
    public void onNetworkRequestCancel() {
        requesting = false;
    }
}
