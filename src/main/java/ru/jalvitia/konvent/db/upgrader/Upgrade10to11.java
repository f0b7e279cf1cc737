/*
 * Creates the EventNote table unless it already exists and adds the columns that Event's mapping
 * declares but the live table lacks, leaving existing rows in both tables as they are.
 */
package ru.jalvitia.konvent.db.upgrader;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.DatabaseHelper;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.EventNote;

public class Upgrade10to11 extends DatabaseUpgrade {

    public Upgrade10to11() {
        super(11);
    }

    @Override
    public void upgrade(SQLiteDatabase db, ConnectionSource connectionSource, DatabaseHelper helper) throws SQLException {
        TableUtils.createTableIfNotExists(connectionSource, EventNote.class);
        addMissingColumns(db, connectionSource, Event.class);
    }
}
