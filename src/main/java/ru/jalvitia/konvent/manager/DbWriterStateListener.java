/*
 * Applies the result of a finished database write to whatever owns this listener, with the int
 * kind choosing one of two behaviours. Kind 0 casts owner to EventManager and patches its loaded
 * timetable in place, so no reload is needed. Any other kind casts owner to Main2Activity and uses
 * the write state only to show or hide a progress view.
 */
package ru.jalvitia.konvent.manager;

import android.view.View;

import ru.jalvitia.konvent.activity.Main2Activity;
import ru.jalvitia.konvent.databinding.ActivityMain2Binding;
import ru.jalvitia.konvent.db.model.Item;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.db.writer.DbWriter;
import ru.jalvitia.konvent.db.writer.EventILeadWriter;
import ru.jalvitia.konvent.db.writer.EventIShallGoWriter;
import ru.jalvitia.konvent.db.writer.IEventUpdateTask;
import ru.jalvitia.konvent.db.writer.IWriteDbTask;
import ru.jalvitia.konvent.db.writer.UpdateConventsTask;
import ru.jalvitia.konvent.db.writer.WishesWriter;
import ru.jalvitia.konvent.transport.v2.model.WishesList;

public final class DbWriterStateListener implements DbWriter.DbWriterListener {
    private final int kind;
    private final Object owner;

    public DbWriterStateListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onDbWriterStateChanged(IWriteDbTask task, boolean done) {
        // Kind 0 reacts only once the write is done and a timetable is loaded; while a write is
        // still running, or before any timetable exists, nothing changes.
        switch (kind) {
            case 0: {
                // The listener EventManager registers in its constructor: it mirrors finished
                // writes into the in-memory timetable.
                TimeTable timeTable = ((EventManager) owner).getTimeTable();
                if (done && timeTable != null) {
                    if (task instanceof WishesWriter) {
                        WishesList wishes = ((WishesWriter) task).getWishes();
                        // Wishes carry the konvent they came from, and they are merged only when
                        // it has the same id as the loaded konvent; wishes for another konvent
                        // would otherwise be written into the wrong timetable.
                        if (timeTable.getConvent().getId() == wishes.sourceConvent.getId()) {
                            wishes.applyTo(timeTable.getEvents());
                            wishes.applyTo(timeTable.getConvent());
                        }
                    } else if (task instanceof UpdateConventsTask) {
                        ((UpdateConventsTask) task).applyTo(timeTable.getConvent());
                    } else if (task instanceof EventILeadWriter || task instanceof EventIShallGoWriter) {
                        // Lead and go marks can change an event's overlap with others, so when
                        // applyTo reports a change, conflicts are recomputed for that one event.
                        // Other event updates only patch the event list.
                        IEventUpdateTask eventTask = ((IEventUpdateTask) task);
                        if (eventTask.applyTo(timeTable.getEvents())) {
                            timeTable.updateConflicts(Item.findByIdInList(timeTable.getEvents(), eventTask.getEventId()));
                        }
                    } else if (task instanceof IEventUpdateTask)
                        ((IEventUpdateTask) task).applyTo(timeTable.getEvents());
                }
                break;
            }
            default: {
                ActivityMain2Binding binding = ((Main2Activity) owner).binding;

                if (binding != null) {
                    // A write in progress shows the status view, and a finished write hides it; if
                    // the binding is already gone, the call does nothing.
                    binding.dbWriteStatusView.setVisibility(done ? View.GONE : View.VISIBLE);
                }
            }
        }
    }
}
