/*
 * Base DAO for rows that belong to one konvent, scoping each query by konvent_id. It lists and
 * counts a konvent's items, and imports a downloaded set by matching external ids within that
 * konvent. Matched rows are inserted or updated, and stored rows missing from the import are then
 * flagged deleted. Every change is recorded in a TimetableUpdates collector.
 */
package ru.jalvitia.konvent.db.dao;

import android.util.Log;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.jalvitia.konvent.db.Daos;
import ru.jalvitia.konvent.db.model.Item;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.KonventItem;
import ru.jalvitia.konvent.db.model.TimetableUpdates;
import ru.jalvitia.konvent.util.Util;

public class KonventItemDao<T extends KonventItem> extends ItemDao<T> {
    public KonventItemDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Each returned item gets the passed Konvent instance as its konvent, replacing the reference
     * the ORM filled in; on failure the error is reported and an empty list returned.
     */
    public List<T> getAll(Konvent konvent, boolean includingDeleted) {
        List<T> ret;
        try {
            if (includingDeleted) {
                ret = queryBuilder().where().eq("konvent_id", konvent).query();
            } else {
                ret = queryBuilder().where().eq("konvent_id", konvent).and().ne("deleted", true).query();
            }
            for (KonventItem ki: ret) {
                ki.setKonvent(konvent);
            }
        } catch (SQLException e) {
            Util.handleSilentException(e);
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
            ret = new ArrayList<>();
        }
        return ret;
    }

    /**
     * Returns 0 when the query fails; the long count from the ORM is narrowed to int.
     */
    public int count(Konvent konvent, boolean includingDeleted) {
        int ret = 0;
        try {
            if (includingDeleted) {
                ret = (int) queryBuilder().where().eq("konvent_id", konvent).countOf();
            } else {
                ret = (int) queryBuilder().where().eq("konvent_id", konvent).and().ne("deleted", true).countOf();
            }
        } catch (SQLException e) {
            Util.handleSilentException(e);
            Log.e(getClass().getSimpleName(), e.getMessage(), e);

        }
        return ret;
    }

    /**
     * The external-id match is scoped to the konvent, so equal external ids in different konvents
     * never select each other's rows.
     */
    public void updateItem(T imported, Konvent konvent, TimetableUpdates updates, Daos daos) throws SQLException {
        T local;
        local = queryBuilder().where().eq("konvent_id", konvent).and().eq("extern_id", imported.getExternalId()).queryForFirst();

        if (local == null) {
            create(imported);
            updates.add(imported, null);
            return;
        }

        imported.copyLocalValues(local);

        if (!imported.equals(local)) {
            update(imported);
            updates.add(imported, local);
        }
    }

    /**
     * The object cache is switched off for the import, so rows read while matching come from the
     * database instead of cached instances. It is switched back on at the end only if a cache
     * existed on entry.
     */
    public void updateItems(List<T> importedItems, Konvent konvent, TimetableUpdates updates, Daos daos) {
        ObjectCache cache = this.getObjectCache();
        boolean useCache = cache != null;
        try {
            // Errors from toggling the cache are ignored, so the import goes ahead either way.
            this.setObjectCache(false);
        } catch (Exception ignored) {
        }
        long start = System.currentTimeMillis();
        Log.d("SQL " + getClass().getSimpleName(), "starting import");
        try {
            TransactionManager.callInTransaction(getConnectionSource(), () -> {
                        for (T imported : importedItems) {
                            // Ties each imported item to the target konvent before matching, so
                            // new rows are stored under that konvent.
                            imported.setKonvent(konvent);
                            updateItem(imported, konvent, updates, daos);
                        }
                        return null;
                    }
            );
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        Log.d("SQL " + getClass().getSimpleName(), String.format("done saving objects in %d ms", System.currentTimeMillis() - start));
        try {
            // The deletion pass runs after the transaction and only when this konvent has more
            // live rows than were imported, as with 10 stored against 8 imported. Each stored row
            // whose id is absent from the import is flagged deleted and recorded with itself as
            // both old and new state.
            List<T> existingItems = queryBuilder().where().eq("konvent_id", konvent).and().ne("deleted", true).query();
            if (existingItems.size() > importedItems.size()) {
                //some objects were deleted
                for (int i = 0; i < existingItems.size(); i++) {
                    T item = existingItems.get(i);
                    if (Item.findByIdInList(importedItems, item.getId()) == null) {
                        item.setDeleted(true);
                        update(item);
                        updates.add(item, item);
                    }
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        if (useCache) {
            try {
                this.setObjectCache(true);
            } catch (Exception ignored) {
            }
        }
    }
}
