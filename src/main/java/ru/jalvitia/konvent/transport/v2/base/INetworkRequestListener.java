/*
 * Combines the done, error, start and cancel callbacks into one listener type. The nested
 * ListenerWrapper adapts a separate done listener and a separate error listener to this type. It
 * forwards those two events and ignores start and cancel. Either listener may be null, in which
 * case that event is dropped.
 */
package ru.jalvitia.konvent.transport.v2.base;

public interface INetworkRequestListener<T> extends
	INetworkRequestBasicListener<T>,
	INetworkRequestErrorListener,
	INetworkRequestStartListener,
	INetworkRequestCancelListener
{
	final class ListenerWrapper<T> implements INetworkRequestListener<T>
	{
		public final INetworkRequestBasicListener<T> doneListener;
		public final INetworkRequestErrorListener errorListener;
		public ListenerWrapper(INetworkRequestBasicListener<T> doneListener, INetworkRequestErrorListener errorListener)
		{
			this.doneListener = doneListener;
			this.errorListener = errorListener;
		}

		@Override
		public final void onNetworkRequestStart(NetworkRequest request)
		{

		}

		@Override
		public final void onNetworkRequestDone(NetworkRequest request, T result)
		{
			if (doneListener != null)
				doneListener.onNetworkRequestDone(request, result);
		}

		@Override
		public final void onNetworkRequestCancel()
		{

		}

		@Override
		public final void onNetworkRequestError(NetworkRequest request, Exception exception)
		{
			if (errorListener != null)
				errorListener.onNetworkRequestError(request, exception);
		}
	}
}
