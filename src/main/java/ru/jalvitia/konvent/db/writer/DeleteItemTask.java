/*
 * Deletes one entity through the Daos lookup for its runtime class, returns that same object and
 * reports no updates.
 */
package ru.jalvitia.konvent.db.writer;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.Daos;

public class DeleteItemTask<T> implements IWriteDbTask<T, Object> {
    private final T item;

    public DeleteItemTask(T item) {
        this.item = item;
    }

    @Override
    public T write(Daos db) throws SQLException {
        // A null item deletes nothing, and write returns null.
        if (item != null) {
            db.get(item.getClass()).delete(item);
        }
        return item;
    }

    @Override
    public Object getUpdates() {
        return null;
    }
}
