/*
 * Base for convention API calls. It builds each OkHttp request from siteUrl plus an optional
 * suffix, adds a User-Agent carrying the device id and an "api" version header, and trims error
 * bodies. The Context constructor makes a POST and reads the device id from the "fbase" default
 * preference. The other constructor makes a GET and uses the id the caller supplies.
 */
package ru.jalvitia.konvent.transport.v2.request;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import ru.jalvitia.konvent.transport.v2.base.FormRequest;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestBasicListener;
import ru.jalvitia.konvent.transport.v2.base.RequestType;
import ru.jalvitia.lib.transport.WebRequestException;

public abstract class KonventRequest<T> extends FormRequest<T> {
    public String deviceId;
    public String apiVersion;
    /**
     * Stored for subclasses; createRequest itself does not read it.
     */
    public final boolean useSecondaryUrl;

    public KonventRequest(okhttp3.OkHttpClient client, String siteUrl, String request, Context context,
                          INetworkRequestBasicListener listener) {
        super(client, siteUrl, request, RequestType.Post, listener);
        useSecondaryUrl = false;
        deviceId = PreferenceManager.getDefaultSharedPreferences(context).getString("fbase", null);
        apiVersion = "1";
    }

    public KonventRequest(okhttp3.OkHttpClient client, String siteUrl, boolean useSecondaryUrl, String gcmId,
                          INetworkRequestBasicListener listener) {
        super(client, siteUrl, null, RequestType.Get, listener);
        this.useSecondaryUrl = useSecondaryUrl;
        deviceId = gcmId;
        apiVersion = "1";
    }

    @Override
    public Request createRequest(String url, RequestType requestType, RequestBody requestBody) throws IOException {
        // A null suffix leaves the URL as siteUrl alone. For example, siteUrl ".../api" with "/x"
        // gives ".../api/x".
        Request.Builder request = new Request.Builder().url(siteUrl+(url == null ? "" : url));
        // A body is attached only when the method encloses one and a body exists; otherwise null
        // is passed, since OkHttp rejects a body on GET.
        if (requestType.isEnclosing() && (requestBody != null)) {
            request.method(requestType.requestTypeString(), requestBody);
        } else {
            request.method(requestType.requestTypeString(), null);
        }
        // A null device id produces deviceId='' in the header.
        request.addHeader("User-Agent", String.format("android ru.jalvitia.konvent client; deviceId='%s'", (deviceId == null ? "" : deviceId)));
        if (apiVersion != null) {
            request.addHeader("api", apiVersion);
        }
        return request.build();
    }

    @Override
    public Exception parseException(String response) {
        // At most the first 30 characters of the body are kept; a 10-character body is kept whole.
        return new WebRequestException(response.substring(0, Math.min(30, response.length())));
    }

}
