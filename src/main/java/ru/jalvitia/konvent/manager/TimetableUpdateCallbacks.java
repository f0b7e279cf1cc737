package ru.jalvitia.konvent.manager;

import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.offline.DelayedTask;
import ru.jalvitia.konvent.offline.UpdateTimetableTask;

/**
 * Routes offline-task results back to the owning EventManager. One object serves as both success
 * and failure callback.
 */
public final class TimetableUpdateCallbacks implements UpdateTimetableTask.OnTimetableUpdatedCallback, UpdateTimetableTask.OnTimetableUpdateFailedCallback, DelayedTask.OnTaskDoneCallback, DelayedTask.OnTaskFailedCallback {
    private final EventManager owner;

    public TimetableUpdateCallbacks(EventManager owner) {
        this.owner = owner;
    }

    @Override
    public void onTimetableUpdateResult(final Konvent oldKonvent, TimeTable timeTable, boolean isSecondary) {
        owner.onTimetableUpdated(oldKonvent, timeTable, isSecondary);
    }

    @Override
    public void onTimetableUpdateFailed(UpdateTimetableTask task, Exception e, boolean isSecondary) {
        // Secondary failures get their own event, so listeners can tell them from failures of the
        // main update.
        UpdateEvent event = isSecondary ? UpdateEvent.FailUpdateSecondary : UpdateEvent.FailUpdate;
        TimetableUpdateListeners updateListeners = owner.updateListeners;
        updateListeners.handler.post(new TimetableUpdateTask(updateListeners, event,
                task.konvent, 0));
    }

    /**
     * Wishes were saved and mirrored into the loaded timetable: listeners redraw it.
     */
    @Override
    public void onTaskDone(DelayedTask task, Object result) {
        owner.updateListeners.postNotifyEventsUpdated(UpdateEvent.Update, owner.getTimeTable());
    }

    /**
     * The wishes download failed on both servers; it runs on the main thread already.
     */
    @Override
    public void onTaskFailed(Exception e) {
        owner.updateListeners.notifyEventsUpdated(UpdateEvent.FailUpdate, EventManager.getCurrentKonvent(), null);
    }
}
