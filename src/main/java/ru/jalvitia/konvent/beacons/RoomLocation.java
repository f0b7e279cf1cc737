/*
 * Pairs a beacon location id with a timetable room id read from one JSON object. A missing or
 * non-numeric key throws JSONException.
 */
package ru.jalvitia.konvent.beacons;

import org.json.JSONException;
import org.json.JSONObject;

public final class RoomLocation
{
    public final int bleLocationId;
    public final int roomId;

    public RoomLocation(JSONObject obj) throws JSONException {
        bleLocationId = obj.getInt("bleLocationId");
        roomId = obj.getInt("roomId");
    }
}
