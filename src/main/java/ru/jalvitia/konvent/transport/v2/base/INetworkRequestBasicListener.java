/*
 * Receives a finished network request together with its typed result.
 */
package ru.jalvitia.konvent.transport.v2.base;

public interface INetworkRequestBasicListener<T>
{
	void onNetworkRequestDone(NetworkRequest request, T result);
}
