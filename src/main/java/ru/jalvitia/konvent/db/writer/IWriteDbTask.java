/*
 * A unit of work for DbWriter: write runs on its worker thread, after which getUpdates is read.
 */
package ru.jalvitia.konvent.db.writer;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.Daos;

public interface IWriteDbTask<T, Changes> {
    T write(Daos db) throws SQLException;
    Changes getUpdates();
}
