/*
 * Downloads one konvent's timetable as a delayed task, optionally asking a version endpoint first
 * so that an unchanged timetable is not fetched again. run() first calls tryCheckVersion; when
 * that sends the version request, run returns, and getVersionListener later either takes the task
 * out of the runner (versions match) or calls run again, which now goes straight to the download.
 * The download goes to urls[num], rotating through the konvent's URLs on each run.
 * getTimetableListener reports each success at once, but reports failure only when
 * errorReportCounter reaches zero.
 */
package ru.jalvitia.konvent.offline;

import java.io.File;

import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.model.FirebaseTokenLiveData;
import ru.jalvitia.konvent.transport.DataProvider;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestListener;
import ru.jalvitia.konvent.transport.v2.model.TimetableVersionInfo;
import ru.jalvitia.konvent.transport.v2.request.GetTimetableRequest;
import ru.jalvitia.konvent.transport.v2.request.GetWishesRequest;
import ru.jalvitia.konvent.transport.v2.request.KonventRequest;

public final class UpdateTimetableTask extends DelayedTask {

    public final Konvent konvent;
    public final File filesDir;
    public final boolean force;

    /**
     * Copied from the konvent at construction; num is the index of the URL the next run()
     * requests, kept in range by the modulo at the end of run().
     */
    public String[] urls;
    public int num = 0;

    /**
     * Neither flag is reset in this class, so once either is set, tryCheckVersion returns false
     * and every later run() downloads directly.
     */
    public boolean failedCheckVersion = false;
    public boolean checkedVersion = false;
    public final OnTimetableUpdatedCallback resultCallback;
    public final OnTimetableUpdateFailedCallback resultErrorCallback;
    /**
     * Failures still allowed before the error callback fires; with a secondary URL it starts at 2,
     * so the first failure only drops it to 1 and the second fires the callback, while failures
     * after that are ignored because the counter is already 0.
     */
    public int errorReportCounter;

    public UpdateTimetableTask(
            Konvent konvent,
            File filesDir,
            boolean force,
            OnTimetableUpdatedCallback resultCallback,
            OnTimetableUpdateFailedCallback resultErrorCallback
    ) {
        this.konvent = konvent;
        this.urls = konvent.getTimetableUrls();
        this.filesDir = filesDir;
        this.force = force;
        this.resultCallback = resultCallback;
        this.resultErrorCallback = resultErrorCallback;
        errorReportCounter = konvent.hasSecondaryUrl() ? 2 : 1;

        getTimetableListener = new INetworkRequestListener.ListenerWrapper<>(
                (request, result) -> {
                    // The runner is told the task is done before the result is handed to
                    // resultCallback.
                    notifyDone();
                    if (resultCallback != null) {
                        boolean useSecondaryUrl = false;
                        // Requests that are not KonventRequest are reported as coming from the
                        // primary URL.
                        if (request instanceof KonventRequest) {
                            useSecondaryUrl = ((KonventRequest) request).useSecondaryUrl;
                        }
                        resultCallback.onTimetableUpdateResult(konvent, result, useSecondaryUrl);
                    }
                },
                (request, error)-> {
                    notifyError();
                    if (errorReportCounter > 0) {
                        --errorReportCounter;
                        if (errorReportCounter == 0 && resultErrorCallback != null) {
                            boolean useSecondaryUrl = false;
                            if (request instanceof KonventRequest) {
                                useSecondaryUrl = ((KonventRequest) request).useSecondaryUrl;
                            }
                            resultErrorCallback.onTimetableUpdateFailed(this, error, useSecondaryUrl);
                        }
                    }
                }
        );

        getVersionListener = new INetworkRequestListener.ListenerWrapper<>(
                (request, result) -> {
                    boolean foundKonvent = false;
                    boolean updated = false;
                    checkedVersion = true;
                    if (result != null) {
                        // Counts as up to date only when both the konvent id and the version
                        // match; a null result leaves both flags false.
                        if (result.konventId == konvent.getExternalId()) {
                            foundKonvent = true;
                            if (result.version == konvent.getVersion()) {
                                updated = true;
                            }
                        }
                    }
                    if (updated) {
                        // timetable is up to date: remove the task from the runner
                        DelayedTask.ITaskDoneCallback doneCallback;
                        // Inside these lambdas `this` is the enclosing task, so the lock and the
                        // removal below refer to the task itself.
                        synchronized (this) {
                            doneCallback = onDoneCallback;
                        }
                        if (doneCallback != null) {
                            // Assumes the done callback is the runner's own RunnerCallback; any
                            // other callback type throws ClassCastException here.
                            DelayedTasksRunner runner = ((RunnerCallback) doneCallback).runner;
                            synchronized (runner) {
                                runner.allTasks.remove(this);
                            }
                            // notifyDone is not called on this path; the task is taken out of
                            // allTasks directly and the runner is told a task finished.
                            runner.onTaskFinished();
                        }
                        if (resultCallback != null) {
                            // A null timetable tells the callback that nothing was downloaded
                            // because the stored version is current.
                            resultCallback.onTimetableUpdateResult(konvent, null, false);
                        }
                    } else {
                        // A response for another konvent id sets failedCheckVersion; a matching id
                        // with a different version leaves only checkedVersion set. Either way the
                        // run() below skips the check and downloads.
                        if (! foundKonvent) {
                            failedCheckVersion = true;
                        }
                        run();
                    }
                },
                (request, error) -> {
                    // A failed version request is not reported; the task falls back to downloading
                    // the timetable.
                    failedCheckVersion = true;
                    run();
                }
        );
    }

    @Override
    public int getPriority() {
        return 5;
    }

    public INetworkRequestListener.ListenerWrapper<TimeTable> getTimetableListener;

    @Override
    public void setUsePrimaryServer() {
        // The next run() requests urls[0] over the normal client.
        num = 0;
    }

    @Override
    public void run() {
        // Marked running even when this call only sends the version request.
        mIsRunning.set(true);
        if (tryCheckVersion()) {
            return;
        }
        // An empty urls array makes this index throw ArrayIndexOutOfBoundsException.
        String url = urls[num];
        // Only the first URL uses the normal client; any later index sets fastLoad and uses
        // fastClient.
        boolean fastLoad = num > 0;
        DataProvider dataProvider = DataProvider.mInstance;
        String token = FirebaseTokenLiveData.INSTANCE.getValue();
        new GetTimetableRequest(
                fastLoad ? dataProvider.fastClient : dataProvider.client,
                url,
                konvent,
                token,
                filesDir,
                fastLoad,
                getTimetableListener
        ).execute();
        // With two URLs the index goes 0, 1, 0, so a retry after a failure tries the other URL.
        num = (num + 1) % urls.length;
    }

    public INetworkRequestListener.ListenerWrapper<TimetableVersionInfo> getVersionListener;

    private boolean tryCheckVersion() {
        // force always skips the version check, as does a check that already ran or failed.
        if (failedCheckVersion || checkedVersion || force) {
            return false;
        }
        // A null or empty version URL means there is nothing to compare, so the download goes
        // ahead.
        if (konvent.getVersionUrl() == null || konvent.getVersionUrl().length() <= 0) {
            return false;
        }

        DataProvider dataProvider = DataProvider.mInstance;
        String token = FirebaseTokenLiveData.INSTANCE.getValue();
        // Returning true makes run() stop here; getVersionListener calls run() again unless the
        // versions match.
        new GetWishesRequest(dataProvider.client, konvent, token, getVersionListener).execute();
        return true;
    }

    //region listener
    public interface OnTimetableUpdatedCallback {
        void onTimetableUpdateResult(Konvent konvent, TimeTable result, boolean isSecondaryUrl);
    }

    public interface OnTimetableUpdateFailedCallback {
        void onTimetableUpdateFailed(UpdateTimetableTask task, Exception e, boolean isSecondaryUrl);
    }

    @Override
    public boolean shouldDropOtherTaskWhenAdding(DelayedTask other) {
        // True for every other UpdateTimetableTask, whatever its konvent or force flag.
        return (other instanceof UpdateTimetableTask);
    }
    //endregion listener
}
