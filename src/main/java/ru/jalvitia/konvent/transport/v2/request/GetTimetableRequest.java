/*
 * Fetches a convention's timetable with a GET through KonventRequest and builds a TimeTable from
 * the JSON body, handing it the convention and the files directory. isResponseOk accepts every
 * reply, so any body reaches parse.
 */
package ru.jalvitia.konvent.transport.v2.request;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestBasicListener;

public final class GetTimetableRequest extends KonventRequest<TimeTable> {
    public final Konvent konvent;
    public final File filesDir;

    /**
     * url fills KonventRequest's siteUrl slot, so it becomes the request URL
     * prefix.
     */
    public GetTimetableRequest(OkHttpClient client, String url,
                               Konvent k, String gcmId, File filesDir,
                               boolean useSecondaryUrl,
                               INetworkRequestBasicListener<TimeTable> listener) {
        super(client, url, useSecondaryUrl, gcmId, listener);
        konvent = k;
        this.filesDir = filesDir;
    }

    @Override
    public boolean isResponseOk(String response, int responseCode) {
        return true;
    }

    @Override
    public TimeTable parse(String stringData) throws IOException, JSONException {
        final JSONObject jobj = new JSONObject(stringData);
        try {
            return new TimeTable(konvent, jobj, filesDir);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }
}
