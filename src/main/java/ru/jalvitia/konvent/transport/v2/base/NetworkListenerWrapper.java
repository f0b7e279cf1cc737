/*
 * Base for listeners that wrap a done listener. Start events go to the parent only when it also
 * implements INetworkRequestStartListener; subclasses handle the other events.
 */
package ru.jalvitia.konvent.transport.v2.base;

public abstract class NetworkListenerWrapper<T> implements INetworkRequestListener<T> {
	public final INetworkRequestBasicListener<T> parent;

	public NetworkListenerWrapper(INetworkRequestBasicListener<T> parent) {
		this.parent = parent;
	}

	@Override
	public final void onNetworkRequestStart(NetworkRequest request) {
		if (parent instanceof INetworkRequestStartListener)
			((INetworkRequestStartListener) parent).onNetworkRequestStart(request);
	}

}
