/*
 * Callback for a cancelled network request; it takes no arguments.
 */
package ru.jalvitia.konvent.transport.v2.base;

public interface INetworkRequestCancelListener
{
	void onNetworkRequestCancel();
}
