/*
 * Imports a downloaded list of konvents. Inside one transaction, each incoming konvent is matched
 * to a stored row by external id and dev-server flag, then inserted, updated through apply, or
 * kept as is, and the resulting object is collected. Afterwards, stored non-deleted konvents for
 * the task's server flag that are missing from that result are flagged deleted. applyTo lets a
 * caller refresh an in-memory konvent from the incoming list.
 */
package ru.jalvitia.konvent.db.writer;

import android.util.Log;

import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.jalvitia.konvent.db.Daos;
import ru.jalvitia.konvent.db.model.Item;
import ru.jalvitia.konvent.db.model.Konvent;

public class UpdateConventsTask implements IWriteDbTask<List<Konvent>, Object> {
    private final List<Konvent> konvents;
    /**
     * Selects which stored konvents the deletion pass examines; matching instead uses each
     * incoming konvent's own flag.
     */
    private final boolean isDevServer;

    public UpdateConventsTask(List<Konvent> konvents, boolean isDevServer) {
        this.konvents = konvents;
        this.isDevServer = isDevServer;
    }

    /**
     * Copies four fields and the deleted flag from incoming into konvent and returns true if any
     * differed, so a konvent listed again is no longer deleted. The reference check comes first, so
     * two nulls count as equal.
     */
    private boolean apply(Konvent konvent, Konvent incoming) {
        boolean changed = false;
        if(konvent.getName() != incoming.getName() && (konvent.getName() == null || !konvent.getName().equals(incoming.getName()))) {
            konvent.setName(incoming.getDisplayName());
            changed = true;
        }
        if(konvent.getTimetableUrl() != incoming.getTimetableUrl() && (konvent.getTimetableUrl() == null || !konvent.getTimetableUrl().equals(incoming.getTimetableUrl()))) {
            konvent.setTimetableUrl(incoming.getTimetableUrl());
            changed = true;
        }
        if(konvent.getVersionUrl() != incoming.getVersionUrl() && (konvent.getVersionUrl() == null || !konvent.getVersionUrl().equals(incoming.getVersionUrl()))) {
            konvent.setVersionUrl(incoming.getVersionUrl());
            changed = true;
        }
        // The operands are swapped compared with the checks above, but the outcome is the same:
        // differing references with a null or unequal incoming value count as a change.
        if(incoming.getOrgDataUrl() != konvent.getOrgDataUrl() && (incoming.getOrgDataUrl() == null || !incoming.getOrgDataUrl().equals(konvent.getOrgDataUrl()))) {
            konvent.setOrgDataUrl(incoming.getOrgDataUrl());
            changed = true;
        }
        if(konvent.isDeleted() != incoming.isDeleted()) {
            konvent.setDeleted(incoming.isDeleted());
            changed = true;
        }
        return changed;
    }

    /**
     * Updates konvent in place from the incoming konvent with the same id. Whether anything changed
     * is discarded.
     */
    public void applyTo(Konvent konvent) {
        // Lookup is by id. Before write has run, incoming entries may not carry stored ids, so the
        // lookup can miss.
        var incoming = Item.findByIdInList(konvents, konvent.getId());
        if(incoming != null) {
            apply(konvent, incoming);
        }
    }

    @Override
    public List<Konvent> write(Daos db) {
        // Used only to log how long the import took.
        long time = System.currentTimeMillis();
        var dao = db.getKonventDao();
        Log.d("SQL " + getClass().getSimpleName(), "starting import");
        List<Konvent> importedKonvents = new ArrayList<>();
        try {
            // All lookups, inserts and updates commit together; an exception rolls them back and
            // is rethrown unchecked below.
            TransactionManager.callInTransaction(dao.getConnectionSource(), () -> {
                Konvent existingKonvent;
                for (Konvent konvent : konvents) {
                    // One query per incoming konvent; the first row with the same external id and
                    // dev-server flag is the match.
                    existingKonvent = dao.queryBuilder()
                            .where().eq("extern_id", konvent.getExternalId())
                            .and().eq("is_dev_server", konvent.isDevServer())
                            .queryForFirst();
                    // A matched incoming konvent takes the stored row's id, so applyTo finds it.
                    if(existingKonvent != null) konvent.setId(existingKonvent.getId());
                    if(existingKonvent == null) {
                        dao.create(konvent);
                        importedKonvents.add(konvent);
                    } else if(apply(existingKonvent, konvent)){
                        // Only a stored konvent whose fields changed is written back.
                        dao.update(existingKonvent);
                        importedKonvents.add(existingKonvent);
                    } else {
                        // Unchanged matches are still collected, so the deletion pass below treats
                        // them as present.
                        importedKonvents.add(existingKonvent);
                    }
                }

                return null;
            });
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }

        Log.d("SQL " + getClass().getSimpleName(), String.format("done saving objects in %d ms", System.currentTimeMillis() - time));

        try {
            // This pass runs after the transaction has committed, so its updates are not part of
            // it.
            var existing = dao.queryBuilder().where().ne("deleted", true)
                    .and().eq("is_dev_server", isDevServer)
                    .query();

            // The pass runs only when more stored konvents remain than arrived. Example: 5 stored
            // and 4 incoming trigger it; 4 stored and 4 incoming skip it, even if one stored
            // konvent was absent from the download.
            if(existing.size() > konvents.size()) {
                Konvent k;
                for (int i = 0; i < existing.size(); i++) {
                    k = existing.get(i);
                    // Rows are matched by id against the saved list, whose entries carry the stored
                    // ids. The flag check repeats the query filter.
                    if(k.isDevServer() == isDevServer && Item.findByIdInList(importedKonvents, k.getId()) == null) {
                        // Soft delete: the row stays, and only its changed flag is saved.
                        k.setDeleted(true);
                        dao.update(k);
                    }
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Entries follow the incoming order, with the stored object in place of each matched
        // incoming one.
        return importedKonvents;
    }

    @Override
    public Object getUpdates() {
        return null;
    }
}
