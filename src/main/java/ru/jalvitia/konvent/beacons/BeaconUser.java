package ru.jalvitia.konvent.beacons;

/**
 * Holds no fields or methods.
 */
public final class BeaconUser
{
}
