/*
 * Called with the network request when that request starts.
 */
package ru.jalvitia.konvent.transport.v2.base;

public interface INetworkRequestStartListener
{
	void onNetworkRequestStart(NetworkRequest request);
}
