/*
 * Registers a new push token with the convention server, sending it with the previous token and
 * the convention id as action=id. The new id replaces the device id read from preferences, so the
 * User-Agent header carries it too. parse returns null, so any body in the reply is discarded.
 */
package ru.jalvitia.konvent.transport.v2.request;

import android.content.Context;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestBasicListener;

public final class SendFirebaseTokenToServerRequest extends KonventRequest<Object> {
    public SendFirebaseTokenToServerRequest(OkHttpClient client, Konvent konvent, String id, String oldId, Context context, INetworkRequestBasicListener listener) {
        super(client, konvent.getServerUrl(false), "", context, listener);
        parameters.add("action", "id");
        deviceId = id;
        JSONObject data = new JSONObject();
        try {
            data.put("id", id);
            data.put("old_id", oldId);
            data.put("convent_id", konvent.getExternalId());
        } catch (JSONException ignored) {}
        parameters.add("data", data.toString());
    }

    @Override
    public Object parse(String stringData) {
        return  null;
    }

}
