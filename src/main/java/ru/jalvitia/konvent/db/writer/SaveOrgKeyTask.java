/*
 * Inserts or updates one OrgKey through the org-key DAO and returns that key; no updates are
 * reported.
 */
package ru.jalvitia.konvent.db.writer;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.Daos;
import ru.jalvitia.konvent.db.model.OrgKey;

public class SaveOrgKeyTask implements IWriteDbTask<OrgKey, Object> {
    private final OrgKey key;

    public SaveOrgKeyTask(OrgKey key) {
        this.key = key;
    }

    @Override
    public OrgKey write(Daos db) throws SQLException {
        db.getOrgKeyDao().createOrUpdate(key);
        return key;
    }

    @Override
    public Object getUpdates() {
        return null;
    }
}
