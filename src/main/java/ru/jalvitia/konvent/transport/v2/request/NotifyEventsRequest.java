/*
 * POSTs per-event attendance and rating stats for one convention as action=stat with a JSON "data"
 * field, and on success returns the same events it sent.
 */
package ru.jalvitia.konvent.transport.v2.request;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.jalvitia.konvent.db.model.EventStat;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestBasicListener;

public final class NotifyEventsRequest extends KonventRequest<List<EventStat>> {

    public final List<EventStat> events;

    public NotifyEventsRequest(OkHttpClient client, Konvent konvent, Context context, List<EventStat> events, INetworkRequestBasicListener listener) {
        super(client, konvent.getServerUrl(false), null, context, listener);
        this.events = events;
        parameters.add("action", "stat");
        JSONObject data = new JSONObject();
        try {
            // deviceId was already loaded from preferences by the superclass constructor, so it is
            // set by this point.
            data.put("id", deviceId);
            data.put("convent_id", konvent.getExternalId());
            JSONArray js = new JSONArray();
            for (EventStat ue : events) {
                JSONObject jo = new JSONObject();
                jo.put("id", ue.externalId);
                // "go" is 1 or 0. "mark" is sent only for a positive rating, so a rating of 0
                // omits the key.
                jo.put("go", ue.iWillGo ? 1 : 0);
                if (ue.rating > 0) {
                    jo.put("mark", ue.rating);
                }
                js.put(jo);
            }
            data.put("events", js);
        } catch (JSONException ignored) {
        }
        parameters.add("data", data.toString());
    }

    @Override
    public List<EventStat> parse(String stringData) throws IOException, JSONException {
        return events;
    }
}
