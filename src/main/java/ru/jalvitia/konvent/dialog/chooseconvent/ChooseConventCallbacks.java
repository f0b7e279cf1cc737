/*
 * Turns each outcome of the convent-choosing flow into main-thread work through the shared model's
 * handler: a loaded convent list, a picked row, a finished timetable load and a failed one. A
 * picked row and a finished timetable load both end in ChooseConventModel.saveKonventSelection. A
 * failed load first cancels its task and then asks the user whether to select the convent anyway.
 */
package ru.jalvitia.konvent.dialog.chooseconvent;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.offline.UpdateTimetableTask;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestBasicListener;
import ru.jalvitia.konvent.transport.v2.base.NetworkRequest;
import ru.jalvitia.konvent.view.MessagesViewRunnable;

/**
 * One class serves as network listener, row callback and timetable callback. The model creates two
 * separate instances, and both hold the same model.
 */
public class ChooseConventCallbacks implements INetworkRequestBasicListener, ConventRecyclerViewAdapter.ConventSelectedCallback,
        UpdateTimetableTask.OnTimetableUpdatedCallback, UpdateTimetableTask.OnTimetableUpdateFailedCallback {
    public final ChooseConventModel model;

    public ChooseConventCallbacks(ChooseConventModel model) {
        this.model = model;
    }

    @Override
    public void onNetworkRequestDone(NetworkRequest request, Object result) {
        // The result is taken as the convent list. setItems is posted to the main thread, and it
        // also drops the loading row; the list is reported as updated (MessagesViewRunnable kind 1).
        List<Konvent> konvents = (List<Konvent>) result;
        model.handler.post(new MessagesViewRunnable(model, konvents, 1));
    }

    @Override
    public void onTimetableUpdateResult(Konvent konvent, TimeTable timeTable, boolean isCached) {
        // The event manager is told first, on the calling thread, and only then is the selection
        // saved on the main thread through ConventAction.
        model.eventManager.onTimetableUpdated(konvent, timeTable, isCached);
        model.handler.post(new ConventAction(model, konvent));
    }

    @Override
    public void onTimetableUpdateFailed(UpdateTimetableTask task, Exception ex, boolean isNpe) {
        // The cancelled flag is set before notifyDone, so it is already set when completion is
        // signalled.
        task.cancelled.set(true);
        task.notifyDone();
        Konvent konvent = task.konvent;
        // The anonymous ConventAction overrides run, so nothing is saved here. The selection is
        // saved only if the user presses the positive button, and the negative button does
        // nothing.
        model.handler.post(new ConventAction(model, konvent) {
            @Override
            public void run() {
                String errorText = model.context.getString(R.string.cantConnectTimetable, konvent.getDisplayName());
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(model.context)
                        .setTitle(R.string.errorConnecting)
                        .setMessage(errorText)
                        .setPositiveButton(R.string.yes, (dialog, which) -> model.saveKonventSelection(konvent))
                        .setNegativeButton(R.string.no, ChooseConventDialogListener.NO_OP);
                dialogBuilder.create().show();
            }
        });
    }

    @Override
    public void onItemSelected(Konvent konvent) {
        model.saveKonventSelection(konvent);
    }
}
