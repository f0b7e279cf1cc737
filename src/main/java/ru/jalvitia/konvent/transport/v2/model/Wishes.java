/*
 * Holds one event's wishes text, keyed by the event's external id from "id"; a missing "wishes"
 * key yields an empty string.
 */
package ru.jalvitia.konvent.transport.v2.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Wishes {
    public final int eventExternalId;
    public final String wishes;

    public Wishes(JSONObject jo) throws JSONException {
        this.eventExternalId = jo.getInt("id");
        this.wishes = jo.optString("wishes", "");
    }
}
