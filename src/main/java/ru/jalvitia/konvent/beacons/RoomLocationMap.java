/*
 * Maps beacon locations to timetable rooms from a bundled JSON asset whose "locationMap" array
 * holds RoomLocation objects. Entries that fail to parse are skipped one by one. A missing asset
 * or a bad top-level document is logged and yields an empty list.
 */
package ru.jalvitia.konvent.beacons;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RoomLocationMap
{
    public final List<RoomLocation> roomLocations;

    /**
     * Empty map with a modifiable list.
     */
    public RoomLocationMap() {
        roomLocations = new ArrayList<>();
    }

    public RoomLocationMap(Context context)
    {
        List<RoomLocation> locations;
        try {
            InputStream inputStream = context.getAssets().open("komkon2019_ble_locations.json");

            try {
                String json = null;
                try {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1)
                        outputStream.write(buffer, 0, read);
                    // Decodes with the platform default charset.
                    json = new String(outputStream.toByteArray());
                }
                catch (Exception e) {
                }
                JSONObject obj = new JSONObject(json);

                JSONArray array = obj.getJSONArray("locationMap");
                ArrayList<RoomLocation> list = new ArrayList<>();

                // A bad element is skipped, so the list can be shorter than the array.
                for (int i = 0; i < array.length(); i++) {
                    try {
                        list.add(new RoomLocation(array.getJSONObject(i)));
                    }
                    catch (JSONException e) {
                    }
                }

                // On success the list cannot be modified. The error path below gives an ordinary
                // empty ArrayList instead.
                locations = Collections.unmodifiableList(list);
            }
            finally {
                // Closes the stream whether parsing succeeded or threw. A failing close is an
                // IOException caught below.
                if (inputStream != null) inputStream.close();
            }
        }
        catch (IOException | JSONException e) {
            Log.e("Konvent", "RoomLocationMap: ", e);
            locations = new ArrayList<>(0);
        }
        roomLocations = locations;
    }
}
