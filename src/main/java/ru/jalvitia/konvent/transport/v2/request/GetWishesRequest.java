/*
 * Issues a GET for one of two convention documents and parses the body into the matching model.
 * The constructor without useSecondaryUrl targets the version URL and yields TimetableVersionInfo.
 * The one taking useSecondaryUrl targets the org-data URL and yields WishesList. Because the raw
 * KonventRequest type is used, parse returns Object, and the result type depends on which
 * constructor built the request.
 */
package ru.jalvitia.konvent.transport.v2.request;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestBasicListener;
import ru.jalvitia.konvent.transport.v2.model.TimetableVersionInfo;
import ru.jalvitia.konvent.transport.v2.model.WishesList;

public final class GetWishesRequest extends KonventRequest {
    // true: fetches the timetable version info, false: fetches the org wishes list
    private final boolean versionInfoRequest;
    public final Konvent konvent;

    public GetWishesRequest(OkHttpClient client, Konvent konvent, String gcmId, INetworkRequestBasicListener listener) {
        // Version requests always pass false for useSecondaryUrl.
        super(client, konvent.getVersionUrl(), false, gcmId, listener);
        this.versionInfoRequest = true;
        this.konvent = konvent;
    }

    public GetWishesRequest(OkHttpClient client, Konvent konvent, boolean useSecondaryUrl, String gcmId, INetworkRequestBasicListener listener) {
        super(client, konvent.getOrgDataUrl(useSecondaryUrl), useSecondaryUrl, gcmId, listener);
        this.versionInfoRequest = false;
        this.konvent = konvent;
    }

    @Override
    public Object parse(String stringData) throws JSONException {
        JSONObject jsonObject = new JSONObject(stringData);
        if (versionInfoRequest) {
            return new TimetableVersionInfo(jsonObject);
        }
        return new WishesList(konvent, jsonObject);
    }

    @Override
    public boolean isResponseOk(String response, int responseCode) {
        // Every reply, whatever its status, is treated as OK and handed to parse.
        return true;
    }
}
