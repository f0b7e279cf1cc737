/*
 * Adds to the Event and KonventType tables any columns their mappings now declare that the live
 * tables lack; existing columns and rows are kept, and no indexes are created.
 */
package ru.jalvitia.konvent.db.upgrader;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.DatabaseHelper;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.KonventType;

public class Upgrade6to7 extends DatabaseUpgrade {
    public Upgrade6to7() {
        super(7);
    }

    @Override
    public void upgrade(SQLiteDatabase db, ConnectionSource connectionSource, DatabaseHelper helper) throws SQLException {
        addMissingColumns(db, connectionSource, Event.class);
        addMissingColumns(db, connectionSource, KonventType.class);
    }
}
