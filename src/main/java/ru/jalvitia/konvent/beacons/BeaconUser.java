package ru.jalvitia.konvent.beacons;

/**
 * One user of the beacons app: the beacon location where the user was last seen.
 */
public final class BeaconUser
{
    /**
     * The beacon location id (RoomLocation.bleLocationId), not a room id of the timetable.
     */
    private int roomId;

    public int getRoomId() {
        return roomId;
    }
}
