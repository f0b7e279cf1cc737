/*
 * Parses a server list of per-event wishes for one convention and merges it into stored events and
 * the convention record. The JSON constructor builds an unmodifiable list plus a SparseArray index
 * keyed by event external id. The Konvent-only constructor gives an empty list, version -1 and no
 * secondary URL. Both applyTo methods change their arguments in place and report what changed, so
 * the caller can decide what to save.
 */
package ru.jalvitia.konvent.transport.v2.model;

import android.util.SparseArray;

import java.time.LocalDateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.model.DateUtil;

public final class WishesList {

    public final List<Wishes> wishes;
    /**
     * Lookup index for applyTo(List). It stays empty for the Konvent-only constructor, so applying
     * that instance clears the wishes of every event that has any.
     */
    public final SparseArray<Wishes> wishesSparseArray = new SparseArray<>();

    public final Konvent sourceConvent;
    public final String secondaryUrl;
    public final int version;

    public WishesList(Konvent konvent) {
        sourceConvent = konvent;
        secondaryUrl = null;
        konvent.getExternalId();
        version = -1;
        wishes = Collections.emptyList();
    }

    public WishesList(Konvent konvent, JSONObject jsonObject) throws JSONException {
        sourceConvent = konvent;
        secondaryUrl = jsonObject.optString("secondary_url", null);

        //noinspection UnusedAssignment
        int konventId = jsonObject.getInt("conventId");
        //noinspection UnusedAssignment
        LocalDateTime createdAt = LocalDateTime.parse(jsonObject.getString("created_at"), DateUtil.localDateTimeFormatter);

        version = jsonObject.getInt("version");

        final ArrayList<Wishes> lw = new ArrayList<>();
        JSONArray list = jsonObject.getJSONArray("events");
        for (int i = 0; i < list.length(); i++) {
            lw.add(new Wishes(list.getJSONObject(i)));
        }
        wishes = Collections.unmodifiableList(lw);
        // SparseArray.append falls back to a normal put for out-of-order ids, and for a duplicate
        // id the later entry wins.
        for (Wishes wish: lw) {
            wishesSparseArray.append(wish.eventExternalId, wish);
        }
    }

    public List<Event> applyTo(List<Event> eventList) {
        List<Event> result = new ArrayList<Event>();
        for (Event event : eventList) {
            final Wishes wish = wishesSparseArray.get(event.getExternalId());
            // An event counts as changed when the server has no entry for it but it holds wishes,
            // or when the server text differs. For example, stored null with server "" counts as a
            // change.
            if (
                    ((wish == null) && (event.getWishes() != null))||
                            ((wish != null) && (! wish.wishes.equals(event.getWishes())))
            ) {
                result.add(event);
                event.setWishes(wish == null? null: wish.wishes);
            }
        }
        return result;
    }

    /**
     * Copies the wishes version and the secondary URL onto the convention and returns true if
     * either differed, so a save is needed.
     */
    public boolean applyTo(Konvent konvent) {
        boolean needSave = false;
        if (konvent.getWishesVersion() != version) {
            konvent.setWishesVersion(version);
            needSave = true;
        }
        if (! Objects.equals(konvent.getOrgDataSecondaryUrl(), secondaryUrl)) {
            konvent.setOrgDataSecondaryUrl(secondaryUrl);
            needSave = true;
        }
        return needSave;
    }
}
