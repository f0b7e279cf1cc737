/*
 * Keeps the SignificantEventChange rows of each konvent, selected through the konvent_id column:
 * counting, bulk insert-or-update in one transaction, deletion, and reading as a list or an array.
 * Every method except deleteAll rethrows an SQLException as a RuntimeException; deleteAll hands
 * the error to Util.handleSilentException and returns normally.
 */
package ru.jalvitia.konvent.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.SignificantEventChange;
import ru.jalvitia.konvent.util.Util;

public class SignificantEventChangeDao extends BaseDaoImpl<SignificantEventChange, Integer> {

    public SignificantEventChangeDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SignificantEventChange.class);
    }

    /**
     * will return count of changes of the konvent
     *
     * @param konvent current konvent
     * @return count
     */
    public int count(Konvent konvent) {
        try {
            // countOf yields a long; the cast to int truncates counts above Integer.MAX_VALUE.
            return (int) queryBuilder().where()
                    .eq("konvent_id", konvent.getId())
                    .countOf();

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void create(List<SignificantEventChange> significantEventChanges) {
        try {
            // All rows are written in one transaction, so an SQLException from any createOrUpdate
            // rolls back the rows already written in this call before it is rethrown;
            // createOrUpdate lets the list mix new and already stored changes.
            TransactionManager.callInTransaction(getConnectionSource(),
                    () -> {
                        for (SignificantEventChange item : significantEventChanges) {
                            createOrUpdate(item);
                        }
                    return  null;
                    });
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public void deleteAll(Konvent konvent) {
        try {
            DeleteBuilder<SignificantEventChange, Integer> deleteBuilder = deleteBuilder();
            // Only rows of this konvent are removed; changes of other konvents stay.
            deleteBuilder.where().eq("konvent_id", konvent.getId());
            deleteBuilder.delete();
        } catch (SQLException e) {
            Util.handleSilentException(e);
        }
    }

    /**
     * will return all elements of the konvent
     *
     * @param konvent current konvent
     * @return List of SignificantEventChange
     */
    public List<SignificantEventChange> get(Konvent konvent) {
        try {
            return queryBuilder().where()
                    .eq("konvent_id", konvent.getId())
                    .query();

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the same query as get and copies the result into an array sized exactly to the list.
     */
    public SignificantEventChange[] getArr(Konvent konvent) {
        try {
            List<SignificantEventChange> list = queryBuilder().where()
                    .eq("konvent_id", konvent.getId())
                    .query();
            return list.toArray(new SignificantEventChange[list.size()]);

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
