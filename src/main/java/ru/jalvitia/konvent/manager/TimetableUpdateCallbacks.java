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
     * Nothing to do when updating wishes is done: the writer has put them into the loaded
     * timetable, and pages show them when next opened.
     */
    @Override
    public void onTaskDone(DelayedTask task, Object result) {
    }

    /**
     * Nothing to do when updating wishes fails.
     */
    @Override
    public void onTaskFailed(Exception e) {
    }
}
