/*
 * Downloads a URL into a local file on a background thread and reports the outcome to an optional
 * listener. doInBackground returns null on success, or an exception object for a non-success HTTP
 * status or an I/O failure. onPostExecute turns that result into a cancel, error or done callback;
 * the tag is passed only on success.
 */
package ru.jalvitia.konvent.transport.v2.request;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import ru.jalvitia.konvent.transport.v2.base.INetworkRequestListener;
import ru.jalvitia.lib.transport.WebRequestException;

public final class GetFileRequest<T> extends AsyncTask<Object, Long, Object> {
    public final OkHttpClient client;
    public final String url;
    public final File file;
    public final T tag;
    public final INetworkRequestListener<T> listener;

    public GetFileRequest(OkHttpClient client, String url, File file, T tag, INetworkRequestListener<T> listener) {
        this.client = client;
        this.url = url;
        this.file = file;
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public final Object doInBackground(Object... parameters) {
        Request request;
        Call                call;
        Response            response;
        BufferedSink        sink;

        Request.Builder requestBuilder = new Request.Builder().url(url);
        request = requestBuilder.build();
        try {
            call = client.newCall(request);
            // execute blocks until the response arrives, which is acceptable because it runs on
            // the AsyncTask background thread.
            response = call.execute();
            // Only a successful answer is written to the file; another status is an error.
            if (!response.isSuccessful()) {
                response.close();
                return new WebRequestException(response.message(), response.code(), null);
            }
            Source source = response.body().source();
            // Okio.sink(file) opens the file for overwriting, so any earlier content is replaced
            // by the streamed body.
            sink = Okio.buffer(Okio.sink(file));
            sink.writeAll(source);
            sink.close();
            return null;
        } catch (IOException e) {
            Log.e("jalvitiaNetRequest", "doInBackground: ", e);
            return e;
        }
    }

    @Override
    public final void onPostExecute(Object o) {
        if (listener == null) {return;}

        if (this.isCancelled()) {
            listener.onNetworkRequestCancel();
        } else if (o instanceof Exception) {
            listener.onNetworkRequestError(null, (Exception) o);
        } else {
            listener.onNetworkRequestDone(null, tag);
        }
    }

}
