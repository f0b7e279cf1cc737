/*
 * LiveData of BeaconUsers. Its two overrides only widen setValue and postValue to public so the
 * updater can publish.
 */
package ru.jalvitia.konvent.beacons;

import androidx.lifecycle.LiveData;

public final class BleUsersLiveData extends LiveData<BeaconUsers>
{
    @Override
    public void setValue(BeaconUsers value)
    {
        super.setValue(value);
    }

    @Override
    public void postValue(BeaconUsers value)
    {
        super.postValue(value);
    }
}
