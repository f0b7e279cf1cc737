/*
 * Applies the registered schema steps in version order. The constructor sorts the steps once, and
 * upgrade runs each step whose range lies inside the requested one. Any exception is logged,
 * passed to Util.handleSilentException and rethrown unchecked, so no later step runs.
 */
package ru.jalvitia.konvent.db.upgrader;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.jalvitia.konvent.db.DatabaseHelper;
import ru.jalvitia.konvent.util.Util;

public class DbUpgrader {
    private final List<DatabaseUpgrade> upgrades;

    private final SQLiteDatabase db;
    private final ConnectionSource connectionSource;
    private final DatabaseHelper helper;

    public DbUpgrader(SQLiteDatabase db, ConnectionSource connectionSource, DatabaseHelper helper) {
        this.db = db;
        this.connectionSource = connectionSource;
        this.helper = helper;

        List<DatabaseUpgrade> upg = new ArrayList<>();
        upg.add(new Upgrade7to8());
        upg.add(new Upgrade8to9());
        upg.add(new Upgrade9to10());
        upg.add(new Upgrade10to11());
        upg.add(new Upgrade11to12());
        upg.add(new Upgrade12to14());
        upg.add(new Upgrade14to15());

        Collections.sort(upg);
        upgrades = Collections.unmodifiableList(upg);
    }

    public void upgrade(int oldVersion, int newVersion) {
        try {
            for (DatabaseUpgrade d: upgrades) {
                // A step runs when its start is at or above oldVersion and its end at or below
                // newVersion; from 10 to 15 that selects the 10-to-11, 11-to-12, 12-to-14 and
                // 14-to-15 steps.
                if (oldVersion <= d.fromVersion() && d.toVersion() <= newVersion) {
                    d.upgrade(db, connectionSource, helper);
                }
            }
        } catch (Exception e) {
            Log.e(DatabaseUpgrade.TAG, "error creating DB " + DatabaseHelper.DATABASE_NAME);
            Util.handleSilentException(e);
            throw new RuntimeException(e);
        }
    }

}
