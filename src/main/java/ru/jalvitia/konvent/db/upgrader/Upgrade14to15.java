/*
 * Moves each konvent's old integer `konvent` column into the KonventType reference that Konvent
 * now maps. It then drops the KonventType table and the columns Konvent no longer maps, extends
 * DownloadableFile and Event, and recreates OrgKey.
 */
package ru.jalvitia.konvent.db.upgrader;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.DatabaseHelper;
import ru.jalvitia.konvent.db.dao.ItemDao;
import ru.jalvitia.konvent.db.dao.KonventDao;
import ru.jalvitia.konvent.db.model.DownloadableFile;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.KonventType;
import ru.jalvitia.konvent.db.model.OrgKey;

public class Upgrade14to15 extends DatabaseUpgrade {

    public Upgrade14to15() {
        super(15);
    }

    @Override
    public void upgrade(SQLiteDatabase db, ConnectionSource connectionSource, DatabaseHelper helper) throws SQLException {
        // add new columns to the 'konvent' table
        addMissingColumns(db, connectionSource, Konvent.class);

        KonventDao konventDao = new KonventDao(connectionSource);
        ItemDao<KonventType> konventTypeDao = new ItemDao<>(connectionSource, KonventType.class);
        // The old value is read with raw SQL before dropTable and removeExtraColumns run, because
        // both the KonventType rows and the old column are gone afterwards.
        for( Konvent konvent : konventDao.getAllKonvents() ) {
            // read old 'konvent' values
            Cursor cursor = db.rawQuery("SELECT `konvent` FROM 'konvent' WHERE `id` = ?", new String[] {Integer.toString(konvent.getId())});
            try {
                if ( !cursor.moveToFirst() ) {
                    // A row that the DAO lists but the raw query can't find by id aborts the whole
                    // upgrade through DbUpgrader's rethrow.
                    throw new RuntimeException("not found");
                }
                int oldKonventTypeId = cursor.getInt(0);

                // set old value as the konvent type
                KonventType konventType = konventTypeDao.getById(oldKonventTypeId);
                konvent.setKonvent(konventType);
                konventDao.update(konvent);
            } finally {
                cursor.close();
            }
        }

        // drop the KonventType table
        TableUtils.dropTable(connectionSource, KonventType.class, true);

        // drop columns no longer mapped by Konvent
        removeExtraColumns(db, connectionSource, Konvent.class);

        addMissingColumns(db, connectionSource, DownloadableFile.class);
        addMissingColumns(db, connectionSource, Event.class);

        // drop is set, so an existing OrgKey table is recreated empty.
        createTable(db, connectionSource, OrgKey.class, true, false);
    }
}
