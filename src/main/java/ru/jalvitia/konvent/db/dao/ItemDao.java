/*
 * Generic base DAO for Item rows, adding soft-delete aware listing and an import routine that
 * reconciles downloaded items with stored ones. Rows are matched by extern_id, inserted or updated
 * as needed, and each change is appended to a caller-supplied list of ItemUpdate records; stored
 * rows missing from an import are flagged deleted rather than removed. Read failures fall back to
 * empty lists or null, while import failures are rethrown unchecked.
 */
package ru.jalvitia.konvent.db.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.ItemUpdate;
import ru.jalvitia.konvent.db.model.Item;
import ru.jalvitia.konvent.util.Util;

public class ItemDao<T extends Item> extends BaseDaoImpl<T, Integer> {
    public ItemDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Without includingDeleted, rows whose deleted flag is true are skipped; a query failure
     * yields an empty list, not null.
     */
    public List<T> getAll(boolean includingDeleted) {
        List<T> ret;
        try {
            if (includingDeleted) {
                ret = queryForAll();
            } else {
                ret = queryBuilder().where().ne("deleted", true).query();
            }
        } catch (SQLException e) {
            ret = new ArrayList<>();
        }
        return ret;
    }

    /**
     * Updates all items in one transaction, so a failure rolls every one of them back; the error
     * is reported but not rethrown.
     */
    public void update(List<T> list) {
        try {
            TransactionManager.callInTransaction(getConnectionSource(), () -> {
                for (T item : list) {
                    update(item);
                }
                return null;
            });
        } catch (SQLException e) {
            Util.handleSilentException(e);
        }
    }

    public T getById(int id) {
        try {
            return queryForId(id);
        } catch (SQLException e) {
            Log.e("Konvent", "getById: ", e);
        }
        return null;
    }

    /**
     * Matches by external id rather than database id, and copies local-only values from the stored
     * row first so that the equality check sees only imported differences; new rows are recorded
     * with a null previous state.
     */
    public void updateItem(T imported, List<ItemUpdate> updates, Db db) throws SQLException {
        T local;
        local = queryBuilder().where().eq("extern_id", imported.getExternalId()).queryForFirst();

        if (local == null) {
            create(imported);
            updates.add(new ItemUpdate(imported, null));
            return;
        }

        imported.copyLocalValues(local);

        if (!imported.equals(local)) {
            update(imported);
            updates.add(new ItemUpdate(imported, local));
        }
    }

    /**
     * Imports everything in one transaction, then runs a separate deletion pass only when more
     * live rows exist than were imported: with 5 stored and 3 imported, each of the 5 is checked,
     * and any whose id is absent from the import is flagged deleted and recorded with itself as
     * both new and old state.
     */
    public void updateItems(List<T> importedItems, List<ItemUpdate> updates, Db db) {
        long start = System.currentTimeMillis();
        Log.d("SQL " + getClass().getSimpleName(), "starting import");
        try {
            TransactionManager.callInTransaction(getConnectionSource(), () -> {
                        for (T imported : importedItems) {
                            updateItem(imported, updates, db);
                        }
                        return null;
                    }
            );
        } catch (SQLException e) {
            // The transaction has already rolled back here, and the import aborts with an
            // unchecked exception.
            throw new RuntimeException(e);
        }
        Log.d("SQL " + getClass().getSimpleName(), String.format("done saving objects in %d ms", System.currentTimeMillis() - start));
        try {
            List<T> existingItems = queryBuilder().where().ne("deleted", true).query();
            if (existingItems.size() > importedItems.size()) {
                //some objects were deleted
                for (int i = 0; i < existingItems.size(); i++) {
                    T item = existingItems.get(i);
                    if (Item.findByIdInList(importedItems, item.getId()) == null) {
                        item.setDeleted(true);
                        update(item);
                        updates.add(new ItemUpdate(item, item));
                    }
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Linear search by database id; returns null when no item matches.
     */
    public T findByIdInList(List<T> items, int id) {
        for (T item : items) {
            if (item.getId() == id) return item;
        }
        return null;
    }

}
