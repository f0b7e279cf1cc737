/*
 * Base for records owned by a single konvent: a required, indexed konvent_id foreign key, plus log
 * data that names the owning konvent.
 */
package ru.jalvitia.konvent.db.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item that belongs to one konvent (convention, conference).
 */
public class KonventItem extends Item {

    @DatabaseField(foreign = true, canBeNull = false, columnName = "konvent_id", index = true)
    public Konvent konvent;

    /**
     * Adds the owner's external id and name to the parent's log map; an item without a konvent
     * logs only the parent's entries.
     */
    @Override
    public Map<String, String> collectLogData() {
        Map<String, String> map = super.collectLogData();
        if (konvent != null) {
            map.put("konventExtId", Integer.toString(konvent.externalId));
            map.put("konventName", konvent.name);
        }
        return map;
    }

    public KonventItem() {
        // for ORMLite
    }

    /**
     * The parent constructor reads the shared JSON fields first, and only then is the owning
     * konvent attached.
     */
    public KonventItem(JSONObject jsonObject, Konvent konvent) throws JSONException {
        super(jsonObject);
        this.konvent = konvent;
    }

    public Konvent getKonvent() {
        return konvent;
    }

    public void setKonvent(Konvent konvent) {
        this.konvent = konvent;
    }
}
