/*
 * Contract for a schema change step run on both database handles.
 */
package ru.jalvitia.konvent.db;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

public interface IDbSchemaUpdater {
    void upgrade(SQLiteDatabase database, ConnectionSource connectionSource);
}
