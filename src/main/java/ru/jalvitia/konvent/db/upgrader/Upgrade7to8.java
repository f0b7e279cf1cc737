/*
 * Rebuilds the schema at version 8 by discarding it. Eleven ORMLite-mapped tables are dropped,
 * then a full-text table and four triggers named after the event table are dropped with raw SQL.
 * The emptied database is then passed to the helper's onCreate. No rows from the dropped tables
 * are copied anywhere, so data stored in them does not survive this step.
 */
package ru.jalvitia.konvent.db.upgrader;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Locale;

import ru.jalvitia.konvent.db.DatabaseHelper;
import ru.jalvitia.konvent.db.model.Category;
import ru.jalvitia.konvent.db.model.DownloadableFile;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.KonventType;
import ru.jalvitia.konvent.db.model.OrgInfo;
import ru.jalvitia.konvent.db.model.Place;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.db.model.RoomEvent;
import ru.jalvitia.konvent.db.model.SignificantEventChange;
import ru.jalvitia.konvent.db.model.SignificantTimetableUpdate;

public class Upgrade7to8 extends DatabaseUpgrade {

    public Upgrade7to8() {
        super(8);
    }

    private void dropTables(SQLiteDatabase db, ConnectionSource connectionSource) throws SQLException {

        // The true argument tells TableUtils to ignore errors, so a table that is already missing
        // does not stop the remaining drops.
        TableUtils.dropTable(connectionSource, Category.class, true);
        TableUtils.dropTable(connectionSource, Event.class, true);
        TableUtils.dropTable(connectionSource, KonventType.class, true);
        TableUtils.dropTable(connectionSource, Konvent.class, true);
        TableUtils.dropTable(connectionSource, Place.class, true);
        TableUtils.dropTable(connectionSource, Room.class, true);
        TableUtils.dropTable(connectionSource, RoomEvent.class, true);
        TableUtils.dropTable(connectionSource, SignificantEventChange.class, true);
        TableUtils.dropTable(connectionSource, DownloadableFile.class, true);
        TableUtils.dropTable(connectionSource, OrgInfo.class, true);
        TableUtils.dropTable(connectionSource, SignificantTimetableUpdate.class, true);

        execRaw(db, "DROP TABLE eventsFTS");
        // Both placeholders get "event", so this builds "DROP TRIGGER event_bu ON event ". The
        // next three statements differ only in the suffix (_bd, _au, _ai).
        execRaw(db, String.format(Locale.US, "DROP TRIGGER %s_bu ON %s ","event", "event"));
        execRaw(db, String.format(Locale.US, "DROP TRIGGER %s_bd ON %s ","event", "event"));
        execRaw(db, String.format(Locale.US, "DROP TRIGGER %s_au ON %s ","event", "event"));
        execRaw(db, String.format(Locale.US, "DROP TRIGGER %s_ai ON %s ","event", "event"));
    }

    @Override
    public void upgrade(SQLiteDatabase base, ConnectionSource connectionSource, DatabaseHelper helper) throws SQLException {
        dropTables(base, connectionSource);
        // onCreate runs only after the drops. An exception thrown while dropping leaves upgrade
        // before onCreate is reached.
        helper.onCreate(base, connectionSource);
    }
}
