/*
 * Empty marker type that BeaconUsersLiveData and BeaconUsersUpdater pass around as the beacon
 * users value.
 */
package ru.jalvitia.konvent.beacons;

public final class BeaconUsers
{
}
