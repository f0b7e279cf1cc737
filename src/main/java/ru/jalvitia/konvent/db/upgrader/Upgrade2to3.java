/*
 * Creates the DownloadableFile and KonventType tables and adds newly mapped columns to Konvent,
 * Place and Category. It then inserts and immediately deletes one KonventType row with id 10.
 */
package ru.jalvitia.konvent.db.upgrader;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.DatabaseHelper;
import ru.jalvitia.konvent.db.dao.KonventTypeDao;
import ru.jalvitia.konvent.db.model.Category;
import ru.jalvitia.konvent.db.model.DownloadableFile;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.KonventType;
import ru.jalvitia.konvent.db.model.Place;

public class Upgrade2to3 extends DatabaseUpgrade {
    public Upgrade2to3() {
        super(3);
    }

    @Override
    public void upgrade(SQLiteDatabase db, ConnectionSource connectionSource, DatabaseHelper helper) throws SQLException {
        // Plain createTable issues CREATE TABLE without IF NOT EXISTS, so these two tables are
        // expected to be absent.
        TableUtils.createTable(connectionSource, DownloadableFile.class);
        TableUtils.createTable(connectionSource, KonventType.class);

        addMissingColumns(db, connectionSource, Konvent.class);
        addMissingColumns(db, connectionSource, Place.class);
        addMissingColumns(db, connectionSource, Category.class);

        KonventTypeDao konventTypeDao = DaoManager.createDao(connectionSource, KonventType.class);
        KonventType konventType = new KonventType();
        konventType.setId(10);
        // The row with id 10 exists only between create and delete, so this step adds no rows to
        // the table.
        konventTypeDao.create(konventType);
        konventTypeDao.delete(konventType);
    }
}
