/*
 * Posts the organiser keys to the convention-list endpoint and parses the reply into Konvent
 * objects. The constructor adds the keys as a JSON "data" form field. isResponseOk accepts only a
 * 200 reply with a non-null "convents" member. parse then builds one Konvent per array entry, each
 * with isDevServer false.
 */
package ru.jalvitia.konvent.transport.v2.request;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.OrgKey;
import ru.jalvitia.konvent.transport.v2.base.FormRequest;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestBasicListener;
import ru.jalvitia.konvent.transport.v2.base.RequestType;
import ru.jalvitia.lib.transport.WebRequestException;

public final class GetKonventsRequest extends FormRequest<List<Konvent>> {
    public final boolean isDevServer = false;

    public GetKonventsRequest(OkHttpClient client, List<OrgKey> keys, INetworkRequestBasicListener listener) {
        // The server URL comes from the "konvent.server.url" system property, falling back to the
        // built-in address when that property is unset.
        super(client, System.getProperty("konvent.server.url", "https://konvent-server.example/api/konvent"), null, RequestType.Post, listener);
        // With null or empty keys no "data" field is sent. For example, two keys produce
        // data={"org_keys":["k1","k2"]}.
        if ((keys != null) && (keys.size() > 0)) {
            try {
                JSONObject data = new JSONObject();
                JSONArray lKeys = new JSONArray();
                for (OrgKey k: keys) {
                    lKeys.put(k.getKey());
                }
                data.put("org_keys", lKeys);
                parameters.add("data", data.toString());
            } catch (JSONException e) {
                Log.e("jalvitiaNetRequest", "GetKonventsRequest: ", e);
            }
        }
    }

    @Override
    public boolean isResponseOk(String response, int responseCode) {
        // Any other HTTP code, an unparsable body, or a null or absent "convents" member is
        // rejected.
        if (responseCode == 200) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                return ! (jsonObject.isNull("convents"));
            } catch (JSONException e) {
                Log.e("jalvitiaNetRequest", "isResponseOk: ", e);
                return false;
            }
        }

        return false;
    }

    @Override
    public Exception parseException(String response) {
        // The error code is fixed at 0, since this method receives only the body and not the HTTP
        // status.
        return new WebRequestException(response, 0, null);
    }

    @Override
    public List<Konvent> parse(String stringData) throws IOException, JSONException {
        JSONObject jobj = new JSONObject(stringData);
        JSONArray array = jobj.getJSONArray("convents");
        ArrayList<Konvent> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(new Konvent(array.getJSONObject(i), isDevServer));
        }
        return result;
    }
}
