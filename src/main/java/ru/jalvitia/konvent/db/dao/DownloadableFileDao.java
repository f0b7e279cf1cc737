/*
 * Looks up and imports DownloadableFile rows, making sure each file returned by a lookup carries a
 * Konvent reference. Lookups by url or id pass their result through updateKonvent, which fills in
 * the current konvent from EventManager when none is set, or otherwise reloads the referenced
 * Konvent through the Db singleton. updateItem records each insert or change in a TimetableUpdates
 * collector.
 */
package ru.jalvitia.konvent.db.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.DownloadableFile;
import ru.jalvitia.konvent.db.model.TimetableUpdates;
import ru.jalvitia.konvent.manager.EventManager;

public class DownloadableFileDao extends BaseDaoImpl<DownloadableFile, Integer> {
    /**
     * Accepts null so that a lookup which found nothing can pass its result straight in; the
     * reload is skipped while Db has no instance.
     */
    private void updateKonvent(DownloadableFile df) {
        if (df == null) return;
        if (df.getKonvent() == null) df.setKonvent(EventManager.getCurrentKonvent());
        else if (Db.getInstance() != null) Db.getInstance().refresh(df.getKonvent());
    }

    public DownloadableFileDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DownloadableFile.class);
    }

    public DownloadableFile findByUrl(String url) {
        DownloadableFile ret = null;
        try {
            ret = queryBuilder().where().eq("url", url).queryForFirst();
            updateKonvent(ret);
        } catch (SQLException e) {
            // A failed query is only logged, so the caller gets null just as when no row matches
            // the url.
            Log.e("Konvent", "findByUrl: ", e);
        }
        return ret;
    }

    public DownloadableFile getDownloadableFile(int id) {
        DownloadableFile ret = null;
        try {
            ret = queryForId(id);
            updateKonvent(ret);
        } catch (SQLException e) {
            Log.e("Konvent", "getDownloadableFile: ", e);
        }
        return ret;
    }

    /**
     * An id of 0 means the file has no row yet, so it is created and logged with no previous
     * state; otherwise local-only fields are copied from the stored row before comparing, so only
     * real differences cause an update.
     */
    public void updateItem(DownloadableFile imported, TimetableUpdates updates) throws SQLException {
        if (imported == null) return;
        DownloadableFile local;
        if (imported.getId() == 0) {
            create(imported);
            updates.add(imported, null);
            return;
        }
        local = queryForId(imported.getId());

        imported.copyLocalValues(local);

        if (!imported.equals(local)) {
            update(imported);
            updates.add(imported, local);
        }
    }

}
