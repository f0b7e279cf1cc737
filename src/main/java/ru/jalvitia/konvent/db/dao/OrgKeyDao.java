/*
 * Reads OrgKey rows through ORMLite, either one row looked up by its key column or a list with or
 * without rows flagged as deleted. Both methods catch SQLException and return an empty result
 * instead of throwing.
 */
package ru.jalvitia.konvent.db.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import ru.jalvitia.konvent.db.model.OrgKey;
import ru.jalvitia.konvent.util.Util;

public class OrgKeyDao extends BaseDaoImpl<OrgKey, Integer> {

    public OrgKeyDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, OrgKey.class);
    }

    /**
     * Returns the first row whose key column equals the argument, or null when none matches or the
     * query fails.
     */
    public OrgKey findByKey(String key) {
        try {
            return queryBuilder()
                    .where().eq("key", key)
                    .queryForFirst();
        } catch (SQLException e) {
            Log.e("Db", e.toString(), e);
            return null;
        }
    }

    public List<OrgKey> list(boolean includedDeleted) {
        try {
            // When false, rows whose deleted column is true are filtered out in SQL rather than in
            // memory.
            if (includedDeleted) {
                return queryForAll();
            } else {
                return queryBuilder()
                        .where().ne("deleted", true)
                        .query();
            }
        } catch (SQLException e) {
            Util.handleSilentException(e);
            return Collections.emptyList();
        }
    }
}
