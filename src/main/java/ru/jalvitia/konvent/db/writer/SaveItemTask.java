/*
 * Inserts or updates one entity through the Daos lookup for its runtime class, returns it and
 * reports no updates.
 */
package ru.jalvitia.konvent.db.writer;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.Daos;

public class SaveItemTask<T> implements IWriteDbTask<T, Object> {
    private final T object;

    public SaveItemTask(T object) {
        this.object = object;
    }

    @Override
    public T write(Daos db) throws SQLException {
        // A null object writes nothing, and write returns null.
        if (object != null) {
            db.get(object.getClass()).createOrUpdate(object);
        }
        return object;
    }

    @Override
    public Object getUpdates() {
        return null;
    }
}
