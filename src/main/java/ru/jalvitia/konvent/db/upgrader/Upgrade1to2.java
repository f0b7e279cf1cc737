/*
 * Delegates the whole step to the helper's createFts, passing the raw database and the connection
 * source; nothing else changes here.
 */
package ru.jalvitia.konvent.db.upgrader;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

import ru.jalvitia.konvent.db.DatabaseHelper;

public class Upgrade1to2 extends DatabaseUpgrade {

    public Upgrade1to2() {
        super(2);
    }

    @Override
    public void upgrade(SQLiteDatabase db, ConnectionSource connectionSource, DatabaseHelper helper) {
        helper.createFts(db, connectionSource);
    }
}
