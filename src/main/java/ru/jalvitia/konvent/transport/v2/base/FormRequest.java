/*
 * Base for network requests that send form-encoded parameters. It adds a form builder, a method
 * name and an HTTP verb to NetworkRequest.
 */
package ru.jalvitia.konvent.transport.v2.base;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

public abstract class FormRequest<Result> extends NetworkRequest<Result>
{
	/**
	 * Starts empty for each request; entries are added through this builder.
	 */
	public final FormBody.Builder parameters;

	public final String method;
	public final RequestType requestType;

	public FormRequest(
		OkHttpClient client,
		String url,
		String method,
		RequestType requestType,
		INetworkRequestBasicListener<Result> listener
		)
	{
		super(client, url, listener);

		this.parameters = new FormBody.Builder();

		this.method = method;
		this.requestType = requestType;
	}
}
