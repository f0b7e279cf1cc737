/*
 * Creates the OrgInfo table with plain CREATE TABLE, so the step expects the table to be absent,
 * and an existing one makes it throw.
 */
package ru.jalvitia.konvent.db.upgrader;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.DatabaseHelper;
import ru.jalvitia.konvent.db.model.OrgInfo;

public class Upgrade5to6 extends DatabaseUpgrade {
    public Upgrade5to6() {
        super(6);
    }

    @Override
    public void upgrade(SQLiteDatabase db, ConnectionSource connectionSource, DatabaseHelper helper) throws SQLException {
        TableUtils.createTable(connectionSource, OrgInfo.class);
    };
}
