/*
 * Recreates the EventNote and MediaFile tables from their current mappings; with drop set, an
 * existing table is dropped first so its rows are lost, and a missing one is simply created.
 */
package ru.jalvitia.konvent.db.upgrader;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.DatabaseHelper;
import ru.jalvitia.konvent.db.model.EventNote;
import ru.jalvitia.konvent.db.model.MediaFile;

public class Upgrade11to12 extends DatabaseUpgrade {

    public Upgrade11to12() {
        super(12);
    }

    @Override
    public void upgrade(SQLiteDatabase db, ConnectionSource connectionSource, DatabaseHelper helper) throws SQLException {
        createTable(db, connectionSource, EventNote.class, true, false);
        createTable(db, connectionSource, MediaFile.class, true, false);
    }
}
