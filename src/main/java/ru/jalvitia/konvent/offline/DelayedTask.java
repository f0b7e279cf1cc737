/*
 * Base for queued background work that the offline runner retries. compareTo orders tasks by
 * getPriority, so a PriorityQueue polls the lowest number first. A subclass's run starts a request
 * whose listener is wrapped in DelayedNetworkListener. That wrapper calls notifyDone or
 * notifyError, which call the callbacks OfflineModeManager.add installed and then clear
 * mIsRunning.
 */
package ru.jalvitia.konvent.offline;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.jalvitia.konvent.transport.v2.base.INetworkRequestBasicListener;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestCancelListener;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestErrorListener;
import ru.jalvitia.konvent.transport.v2.base.NetworkListenerWrapper;
import ru.jalvitia.konvent.transport.v2.base.NetworkRequest;

public abstract class DelayedTask implements Comparable{
    /**
     * Within these files this flag is only ever cleared, in notifyDone and notifyError.
     */
    public final AtomicBoolean mIsRunning = new AtomicBoolean(false);
    public AtomicBoolean cancelled = new AtomicBoolean(false);
    public ITaskDoneCallback onDoneCallback;
    public ITaskFailedCallback onFailedCallback;

    public abstract int getPriority();
    public abstract void setUsePrimaryServer();

    public abstract void run();

    /**
     * By default a new task replaces nothing already queued.
     */
    public boolean shouldDropOtherTaskWhenAdding(DelayedTask otherTask){
        return false;
    }

    @Override
    public final int compareTo(Object o) {
        DelayedTask otherTask = (DelayedTask) o;
        int myPriority = getPriority();
        int herPriority = otherTask.getPriority();
        // A lower priority value sorts first. Equal priorities compare as 0, so their relative
        // order in the queue is not defined.
        return myPriority == herPriority ? 0 : (myPriority < herPriority ? -1 : 1);

    }

    public void notifyDone() {
        ITaskDoneCallback onDoneCallback;
        // The callback is read under the task's lock because OfflineModeManager.add assigns it
        // under the same lock. It is then called outside the lock.
        synchronized (this) {
            onDoneCallback = this.onDoneCallback;
        }
        if (onDoneCallback != null) {
            onDoneCallback.onTaskDoneCallback(this);
        }
        // The flag is cleared only after the callback returns.
        mIsRunning.set(false);
    }

    public void notifyError() {
        ITaskFailedCallback onFailedCallback;
        synchronized (this) {
            onFailedCallback = this.onFailedCallback;
        }
        if(onFailedCallback != null) {
            onFailedCallback.onTaskFailedCallback();
        }
        mIsRunning.set(false);
    }

    public interface OnTaskDoneCallback<T> {
        void onTaskDone(DelayedTask task, T result);
    }

    public interface OnTaskFailedCallback {
        void onTaskFailed(Exception e);
    }

    public interface ITaskDoneCallback {
        public void onTaskDoneCallback(DelayedTask task);
    }
    public interface ITaskFailedCallback {
        public void onTaskFailedCallback();
    }

    public final class DelayedNetworkListener<T> extends NetworkListenerWrapper<T> {
        /**
         * Errors reported to the parent are counted down from 2: the first and second errors are
         * passed on, and the third and later ones only notify the runner.
         */
        public int errorReportCounter = 2;

        public DelayedNetworkListener(INetworkRequestBasicListener<T> parent) {
            super(parent);
        }

        @Override
        public final void onNetworkRequestDone(NetworkRequest req, T result) {
            // The runner is notified before the parent, so the next task may start before the
            // parent sees this result.
            notifyDone();
            parent.onNetworkRequestDone(req, result);
        }

        @Override
        public final void onNetworkRequestError(NetworkRequest req, Exception exception) {
            notifyError();
            // only the first errors are passed on to the parent listener
            if (errorReportCounter > 0) {
                errorReportCounter--;
                if (parent instanceof INetworkRequestErrorListener) {
                    ((INetworkRequestErrorListener) parent).onNetworkRequestError(req, exception);
                }
            }
        }

        @Override
        public void onNetworkRequestCancel() {
            // A cancel is reported as done, so RunnerCallback removes the task from allTasks and
            // it is not retried.
            notifyDone();
            if (parent instanceof INetworkRequestCancelListener) {
                ((INetworkRequestCancelListener) parent).onNetworkRequestCancel();
            }
        }
    }
}
