/*
 * Gives KonventType rows the generic listing and import-by-external-id behaviour of ItemDao,
 * without any konvent scoping.
 */
package ru.jalvitia.konvent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.model.KonventType;

public class KonventTypeDao extends ItemDao<KonventType> {
    public KonventTypeDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, KonventType.class);
    }
}
