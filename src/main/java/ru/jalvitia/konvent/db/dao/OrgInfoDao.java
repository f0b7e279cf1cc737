/*
 * DAO for OrgInfo rows; all behaviour comes from KonventItemDao, with OrgInfo supplied as the
 * mapped class.
 */
package ru.jalvitia.konvent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.model.OrgInfo;

public class OrgInfoDao extends KonventItemDao<OrgInfo> {

    public OrgInfoDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, OrgInfo.class);
    }
}
