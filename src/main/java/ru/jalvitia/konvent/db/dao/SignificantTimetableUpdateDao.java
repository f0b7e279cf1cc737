/*
 * DAO for SignificantTimetableUpdate rows; all behaviour comes from KonventItemDao, with
 * SignificantTimetableUpdate supplied as the mapped class.
 */
package ru.jalvitia.konvent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.model.SignificantTimetableUpdate;

public class SignificantTimetableUpdateDao extends KonventItemDao<SignificantTimetableUpdate> {

    public SignificantTimetableUpdateDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SignificantTimetableUpdate.class);
    }
}
