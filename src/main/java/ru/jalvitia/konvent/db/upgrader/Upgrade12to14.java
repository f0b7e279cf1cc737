/*
 * Adds the columns DownloadableFile's mapping declares but the table lacks; the step targets 14,
 * so its derived start is 13 and DbUpgrader runs it for old versions up to 13.
 */
package ru.jalvitia.konvent.db.upgrader;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.DatabaseHelper;
import ru.jalvitia.konvent.db.model.DownloadableFile;

public class Upgrade12to14 extends DatabaseUpgrade {

    public Upgrade12to14() {
        super(14);
    }

    @Override
    public void upgrade(SQLiteDatabase db, ConnectionSource connectionSource, DatabaseHelper helper) throws SQLException {
        addMissingColumns(db, connectionSource, DownloadableFile.class);
    }
}
