/*
 * Writes a downloaded timetable into the database and collects what changed. write starts a fresh
 * TimetableUpdates and passes it through each DAO's update call in turn. When anything changed and
 * some of the changes count as significant, it stores one SignificantTimetableUpdate linked to
 * those changes and attaches it to the updates. getUpdates returns that collected result, so it is
 * null until write has run.
 */
package ru.jalvitia.konvent.db.writer;

import android.util.Log;

import java.time.LocalDateTime;

import java.sql.SQLException;
import java.util.List;

import ru.jalvitia.konvent.db.Daos;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.SignificantEventChange;
import ru.jalvitia.konvent.db.model.SignificantTimetableUpdate;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.db.model.TimetableUpdates;

public class UpdateTimetableTask implements IWriteDbTask<TimeTable, TimetableUpdates> {
    private final TimeTable timeTable;
    private TimetableUpdates updates;

    public UpdateTimetableTask(TimeTable timeTable) {
        this.timeTable = timeTable;
    }

    /**
     * Creates the update stamped with the current time, points every change at it, bulk-creates
     * the changes, then refreshes the update through its DAO. A failure while creating or
     * refreshing the update is only logged, so the changes are still written and the update is
     * still returned.
     */
    public SignificantTimetableUpdate saveSignificantTimetableUpdate(Daos daos, Konvent konvent, List<SignificantEventChange> significantEventChanges) {
        SignificantTimetableUpdate update = new SignificantTimetableUpdate(konvent, LocalDateTime.now());

        try {
            daos.getSignificantTimetableUpdateDao().create(update);
        } catch (Exception e) {
            Log.e("Konvent", "onSignificantTimetableUpdate: ", e);
        }

        for (SignificantEventChange change : significantEventChanges) {
            change.setUpdate(update);
        }
        daos.getSignificantEventChangeDao().create(significantEventChanges);

        try {
            daos.getSignificantTimetableUpdateDao().refresh(update);
        } catch (SQLException e) {
            Log.e("Konvent", "onSignificantTimetableUpdate: ", e);
        }

        return update;
    }

    @Override
    public TimetableUpdates getUpdates() {
        return updates;
    }

    @Override
    public TimeTable write(Daos daos) {
        updates = new TimetableUpdates();

        Konvent konvent = timeTable.getConvent();

        // The konvent is written first and handed to each later call; room events are updated
        // last, from the same event list used for the events.
        daos.getKonventDao().updateItem(konvent, updates, daos);
        daos.getCategoryDao().updateItems(timeTable.getCategories(), konvent, updates, daos);
        daos.getPlaceDao().updateItems(timeTable.getPlaces(), konvent, updates, daos);
        daos.getRoomDao().updateItems(timeTable.getRooms(), konvent, updates, daos);
        daos.getEventDao().updateItems(timeTable.getEvents(), konvent, updates, daos);
        daos.getOrgInfoDao().updateItems(timeTable.getOrgInfos(), konvent, updates, daos);
        daos.getRoomEventDao().updateItems(timeTable.getEvents(), updates);

        if (updates.size() > 0) {
            List<SignificantEventChange> significantEventChanges = SignificantEventChange.fromUpdates(konvent.getId(), updates);

            if (significantEventChanges.size() > 0) {
                updates.setSignificantUpdate(saveSignificantTimetableUpdate(daos, konvent, significantEventChanges));
            }
        }

        return timeTable;
    }
}
