/*
 * Brings the schema to version 9 by adding, never dropping. It creates the timetable-update table
 * when absent, then passes SignificantEventChange to the inherited column helper and both
 * SignificantEventChange and RoomEvent to the index helper, so existing rows stay.
 */
package ru.jalvitia.konvent.db.upgrader;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.DatabaseHelper;
import ru.jalvitia.konvent.db.model.RoomEvent;
import ru.jalvitia.konvent.db.model.SignificantEventChange;
import ru.jalvitia.konvent.db.model.SignificantTimetableUpdate;

public class Upgrade8to9 extends DatabaseUpgrade{

    public Upgrade8to9() {
        super(9);
    }

    @Override
    public void upgrade(SQLiteDatabase base, ConnectionSource connectionSource, DatabaseHelper helper) throws SQLException {
        // createTableIfNotExists leaves an existing table as it is, so a database that already has
        // this table is unaffected.
        TableUtils.createTableIfNotExists(connectionSource, SignificantTimetableUpdate.class);
        addMissingColumns(base, connectionSource, SignificantEventChange.class);

        addMissingIndexes(base, connectionSource, SignificantEventChange.class);
        addMissingIndexes(base, connectionSource, RoomEvent.class);
    }
}
