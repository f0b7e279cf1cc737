/*
 * Adds newly mapped columns to KonventType and Event, then creates Event's declared indexes; the
 * indexes come after the columns because an index on a column added here needs that column to
 * exist.
 */
package ru.jalvitia.konvent.db.upgrader;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.DatabaseHelper;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.KonventType;

public class Upgrade4to5 extends DatabaseUpgrade {
    public Upgrade4to5() {
        super(5);
    }

    @Override
    public void upgrade(SQLiteDatabase db, ConnectionSource connectionSource, DatabaseHelper helper) throws SQLException {
        addMissingColumns(db, connectionSource, KonventType.class);
        addMissingColumns(db, connectionSource, Event.class);
        addMissingIndexes(db, connectionSource, Event.class);
    }
}
