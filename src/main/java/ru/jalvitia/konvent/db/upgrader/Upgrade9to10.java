/*
 * Creates the SignificantTimetableUpdate table for version 10 if it does not exist; where the
 * 8-to-9 step already created it, this call changes nothing.
 */
package ru.jalvitia.konvent.db.upgrader;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.DatabaseHelper;
import ru.jalvitia.konvent.db.model.SignificantTimetableUpdate;

public class Upgrade9to10 extends DatabaseUpgrade{


    public Upgrade9to10() {
        super(10);
    }

    @Override
    public void upgrade(SQLiteDatabase base, ConnectionSource connectionSource, DatabaseHelper helper) throws SQLException {
        TableUtils.createTableIfNotExists(connectionSource, SignificantTimetableUpdate.class);
    }
}
