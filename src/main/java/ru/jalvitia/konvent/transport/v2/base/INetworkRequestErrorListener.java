/*
 * Receives a network request together with the exception reported for it.
 */
package ru.jalvitia.konvent.transport.v2.base;

public interface INetworkRequestErrorListener
{
	void onNetworkRequestError(NetworkRequest request, Exception exception);
}
