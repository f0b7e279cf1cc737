/*
 * Organiser message attached to a konvent, parsed from server JSON and stored as a KonventItem
 * with an extra message column.
 */
package ru.jalvitia.konvent.db.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class OrgInfo extends KonventItem {
    @DatabaseField
    private String message;

    public OrgInfo() {
        // for ORMLite
    }

    /**
     * Adds the message to the parent's equality check; a null message equals only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof OrgInfo)) return false;
        if (!super.equals(o)) return false;

        OrgInfo orgInfo = (OrgInfo) o;

        return message == orgInfo.message || (message != null && message.equals(orgInfo.message));
    }

    /**
     * Reads id, title and message directly rather than through the JSON parent constructor, and
     * all three keys are required.
     */
    public OrgInfo(JSONObject item, Konvent konvent) throws JSONException {
        this.konvent = konvent;
        this.externalId = item.getInt("id");
        this.message = item.getString("message");
        this.name = item.getString("title");
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{super.hashCode(), message});
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
