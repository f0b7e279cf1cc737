package ru.jalvitia.konvent.transport.v2.base;

import android.util.Log;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

import ru.jalvitia.konvent.activity.TaskRunnable;
import ru.jalvitia.konvent.util.TaskPoolExecutor;
import ru.jalvitia.lib.transport.WebRequestException;

/**
 * One HTTP request whose body is parsed into Result. execute() runs it on TaskPoolExecutor, and the
 * listener is called on that worker thread.
 */
public abstract class NetworkRequest<Result>
{
	public final OkHttpClient client;
	public final String siteUrl;
	public final INetworkRequestBasicListener<Result> listener;

	public NetworkRequest(OkHttpClient client, String url, INetworkRequestBasicListener<Result> listener)
	{
		this.client = client;
		this.siteUrl = url;
		this.listener = listener;
	}

	/**
	 * TaskRunnable's default kind holds the body of one request.
	 */
	public void execute()
	{
		TaskPoolExecutor.INSTANCE.execute(new TaskRunnable(this, 5));
	}

	/**
	 * url is appended to siteUrl; a null url requests siteUrl alone. Only enclosing types send
	 * the body.
	 */
	public Request createRequest(String url, RequestType requestType, RequestBody requestBody) throws IOException
	{
		Request.Builder request = new Request.Builder().url(siteUrl + (url == null ? "" : url));
		request.method(requestType.requestTypeString(), requestType.isEnclosing() ? requestBody : null);
		return request.build();
	}

	public Response execRequest(Request request) throws IOException
	{
		return client.newCall(request).execute();
	}

	public void handleResponce(Response response) throws IOException, JSONException
	{
		// string() reads the whole body and closes it.
		String body = response.body().string();
		if (isResponseOk(body, response.code())) {
			listener.onNetworkRequestDone(this, parse(body));
		} else {
			handleException(parseException(body));
		}
	}

	public void handleException(Exception exception)
	{
		Log.e("jalvitiaNetRequest", "handleException: ", exception);
		if (listener instanceof INetworkRequestErrorListener)
			((INetworkRequestErrorListener) listener).onNetworkRequestError(this, exception);
	}

	public boolean isResponseOk(String response, int responseCode)
	{
		return responseCode == 200;
	}

	public Exception parseException(String response)
	{
		return new WebRequestException(response);
	}

	public abstract Result parse(String stringData) throws IOException, JSONException;
}
