/*
 * Runs one small deferred action chosen by an integer kind, casting the stored target to the type
 * that kind expects. Kinds 0 to 4 close an activity's progress dialog, dismiss a dialog fragment,
 * call Util.hideKeyboard on a fragment's root view or on a given view, or ask a delayed-task
 * runner for its next task. Every other kind treats the target as a form network request and sends
 * it. A target of the wrong type for its kind fails with ClassCastException when run.
 */
package ru.jalvitia.konvent.activity;

import android.view.View;

import okhttp3.FormBody;

import ru.jalvitia.konvent.dialog.FixCloseDialogFragment;
import ru.jalvitia.konvent.fragments.EventListFragment;
import ru.jalvitia.konvent.offline.DelayedTasksRunner;
import ru.jalvitia.konvent.transport.v2.base.FormRequest;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestStartListener;
import ru.jalvitia.konvent.transport.v2.base.NetworkRequest;
import ru.jalvitia.lib.util.Util;

public final class TaskRunnable implements Runnable {
    private final int kind;
    private final Object target;

    public TaskRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                MyActivityBase activity = (MyActivityBase) target;
                // The null check means a repeat run, or a run after ProgressCancelListener cleared
                // the field, does nothing.
                if (activity.progressDialog != null) {
                    // Any exception from dismiss is swallowed so the field below is still cleared.
                    try {
                        activity.progressDialog.dismiss();
                    } catch (Exception e) {
                        // ignore
                    }
                    activity.progressDialog = null;
                }
                break;
            case 1:
                ((FixCloseDialogFragment) target).dismiss();
                break;
            case 2:
                EventListFragment fragment = (EventListFragment) target;
                Util.hideKeyboard(fragment.mRoot);
                break;
            case 3:
                Util.hideKeyboard((View) target);
                break;
            case 4:
                ((DelayedTasksRunner) target).runNextTask();
                break;
            default:
                NetworkRequest req = (NetworkRequest) target;

                // The listener hears of the start before the request is built; the cast below then
                // requires the target to be a FormRequest.
                if (req.listener instanceof INetworkRequestStartListener) {
                    ((INetworkRequestStartListener) req.listener).onNetworkRequestStart(req);
                }
                FormRequest formRequest = (FormRequest) req;
                // Only enclosing request types get the built form body; others are created with a
                // null body. In both paths any exception from building, executing or handling the
                // response goes to handleException.
                if (formRequest.requestType.isEnclosing()) {
                    FormBody body = formRequest.parameters.build();
                    try {
                        formRequest.handleResponce(formRequest.execRequest(
                                formRequest.createRequest(formRequest.method, formRequest.requestType, body)));
                    } catch (Exception e) {
                        formRequest.handleException(e);
                    }
                } else {
                    try {
                        formRequest.handleResponce(formRequest.execRequest(
                                formRequest.createRequest(formRequest.method, formRequest.requestType, null)));
                    } catch (Exception e) {
                        formRequest.handleException(e);
                    }
                }
        }
    }

}
