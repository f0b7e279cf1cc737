/*
 * Holds two shared OkHttp clients that differ only in connect timeout: 30 seconds for client and 7
 * seconds for fastClient. Both read for up to 60 seconds.
 */
package ru.jalvitia.konvent.transport;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class DataProvider
{
	public final OkHttpClient client;
	public final OkHttpClient fastClient;

	public DataProvider()
	{
		client = new OkHttpClient.Builder()
			.connectTimeout(30, TimeUnit.SECONDS)
			.readTimeout(60, TimeUnit.SECONDS)
			.build();

		fastClient = new OkHttpClient.Builder()
			.connectTimeout(7, TimeUnit.SECONDS)
			.readTimeout(60, TimeUnit.SECONDS)
			.build();
	}

	/**
	 * Created once when the class loads, so every caller shares these clients.
	 */
	public static final DataProvider mInstance = new DataProvider();
}
