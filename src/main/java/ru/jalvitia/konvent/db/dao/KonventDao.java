/*
 * Stores konvent records, keeping dev-server and production konvents apart through the
 * is_dev_server column, and imports konvent metadata together with its map and navigation-logo
 * files. updateItem matches a konvent by external id and server flag, hands both files to
 * DownloadableFileDao through the Daos registry, and records changes in a TimetableUpdates
 * collector. It sets the collector's at-create flag from whether the konvent is new or not yet
 * marked as downloaded. Most reads swallow SQL errors into null or an empty list, while import and
 * bulk update rethrow them unchecked.
 */
package ru.jalvitia.konvent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.time.LocalDate;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.jalvitia.konvent.db.Daos;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.TimetableUpdates;
import ru.jalvitia.konvent.util.Util;

public class KonventDao extends ItemDao<Konvent> {
    public KonventDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Konvent.class);
    }

    /**
     * Both the external id and the server flag must match, so the same external id is looked up
     * separately per server; returns null when absent or on failure.
     */
    public Konvent byExternalId(int externalId, boolean devServer) {
        Konvent existed;
        try {
            existed = queryBuilder().where().eq("extern_id", externalId).and().eq("is_dev_server", devServer).queryForFirst();
        } catch (SQLException e) {
            Util.handleSilentException(e);
            return null;
        }
        return existed;
    }

    /**
     * Only the non-deleted listing is ordered, by extern_id descending; the listing that includes
     * deleted rows has no ordering.
     */
    public List<Konvent> listKonvents(boolean useDevServer, boolean includeDeleted) {
        try {
            if (includeDeleted) {
                return queryBuilder().
                        where().
                        eq("is_dev_server", useDevServer).
                        query();
            } else {
                return queryBuilder().
                        orderBy("extern_id", false).
                        where().
                        eq("is_dev_server", useDevServer).and().
                        ne("deleted", true).query();
            }
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    public List<Konvent> getAllKonvents() {
        try {
            return queryForAll();
        } catch (SQLException e) {
            Util.handleSilentException(e);
            return new ArrayList<>();
        }
    }

    /**
     * Keeps konvents whose dateEnd is strictly after today, so a konvent ending today is already
     * left out.
     */
    public List<Konvent> getAllNotFinished() {
        try {
            return queryBuilder().where().gt("dateEnd", LocalDate.now()).query();
        } catch (SQLException e) {
            Util.handleSilentException(e);
            return new ArrayList<>();
        }
    }

    public void refresh2(Konvent k) {
        try {
            refresh(k);
        } catch (SQLException e) {
            Util.handleSilentException(e);
        }
    }

    @Override
    public Konvent getById(int id) {
        try {
            return queryForId(id);
        } catch (SQLException e) {
            Util.handleSilentException(e);
            return null;
        }
    }

    /**
     * A new konvent is created before its files are imported; for an existing one, at-create stays
     * true until the stored row seems downloaded, and its files are imported before the konvent
     * itself is compared. Any SQL failure is reported and rethrown unchecked.
     */
    public void updateItem(Konvent imported, TimetableUpdates updates, Daos daos) {
        Konvent local;
        try {
            local = byExternalId(imported.getExternalId(), imported.isDevServer());
            if (local == null) {
                create(imported);
                updates.setAtKonventCreate(true);
                updates.add(imported, null);
                daos.getDownloadableFileDao().updateItem(imported.getMapFile(), updates);
                daos.getDownloadableFileDao().updateItem(imported.getNavLogoFile(), updates);
                return;
            }
            updates.setAtKonventCreate(!local.isSeemsDownloaded());

            imported.copyLocalValues(local);
            // Set after copyLocalValues, so the flag holds whatever that copy brings over from the
            // stored row.
            imported.setUpToDate(true);

            daos.getDownloadableFileDao().updateItem(imported.getMapFile(), updates);
            daos.getDownloadableFileDao().updateItem(imported.getNavLogoFile(), updates);

            if (!imported.equals(local)) {
                update(imported);
                updates.add(imported, local);
            }
        } catch (SQLException e) {
            Util.handleSilentException(e);
            throw new RuntimeException(e);
        }

    }

    /**
     * Reloads both file references of the konvent through Db.
     */
    public void refreshImages(Konvent konvent, Db db) {
        db.refresh(konvent.getNavLogoFile());

        db.refresh(konvent.getMapFile());
    }

    /**
     * Updates rows one by one with no shared transaction, so rows before a failing one stay
     * written; the failure is rethrown unchecked.
     */
    @Override
    public void update(List<Konvent> list) {
        for (Konvent i : list) {
            try {
                update(i);
            } catch (SQLException e) {
                Util.handleSilentException(e);
                throw new RuntimeException(e);
            }
        }
    }

}
