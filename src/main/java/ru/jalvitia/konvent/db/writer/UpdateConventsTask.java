package ru.jalvitia.konvent.db.writer;

import android.util.Log;

import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.jalvitia.konvent.db.Daos;
import ru.jalvitia.konvent.db.model.Item;
import ru.jalvitia.konvent.db.model.Konvent;

/**
 * Imports konvents. New ones are created, matches are updated, and stored ones missing for this
 * server are marked deleted.
 */
public class UpdateConventsTask implements IWriteDbTask<List<Konvent>, Object> {
    private final List<Konvent> konvents;
    private final boolean isDevServer;

    public UpdateConventsTask(List<Konvent> konvents, boolean isDevServer) {
        this.konvents = konvents;
        this.isDevServer = isDevServer;
    }

    /**
     * Copies four fields and the deleted flag from k2 into k1 and returns true if any differed, so
     * a konvent listed again is no longer deleted. The reference check comes first, so two nulls
     * count as equal.
     */
    private boolean apply(Konvent k1, Konvent k2) {
        boolean changed = false;
        if(k1.getName() != k2.getName() && (k1.getName() == null || !k1.getName().equals(k2.getName()))) {
            k1.setName(k2.getDisplayName());
            changed = true;
        }
        if(k1.getTimetableUrl() != k2.getTimetableUrl() && (k1.getTimetableUrl() == null || !k1.getTimetableUrl().equals(k2.getTimetableUrl()))) {
            k1.setTimetableUrl(k2.getTimetableUrl());
            changed = true;
        }
        if(k1.getVersionUrl() != k2.getVersionUrl() && (k1.getVersionUrl() == null || !k1.getVersionUrl().equals(k2.getVersionUrl()))) {
            k1.setVersionUrl(k2.getVersionUrl());
            changed = true;
        }
        // The operands are swapped relative to the checks above, but the outcome is the same.
        if(k2.getOrgDataUrl() != k1.getOrgDataUrl() && (k2.getOrgDataUrl() == null || !k2.getOrgDataUrl().equals(k1.getOrgDataUrl()))) {
            k1.setOrgDataUrl(k2.getOrgDataUrl());
            changed = true;
        }
        if(k1.isDeleted() != k2.isDeleted()) {
            k1.setDeleted(k2.isDeleted());
            changed = true;
        }
        return changed;
    }

    /**
     * Updates k1 in place from the incoming konvent with the same id. Whether anything changed is
     * discarded.
     */
    public void applyTo(Konvent k1) {
        var k2 = Item.findByIdInList(konvents, k1.getId());
        if(k2 != null) {
            apply(k1, k2);
        }
    }

    @Override
    public List<Konvent> write(Daos db) {
        // The start time is used only for the duration log line.
        long time = System.currentTimeMillis();
        var dao = db.getKonventDao();
        Log.d("SQL " + getClass().getSimpleName(), "starting import");
        List<Konvent> importedKonvents = new ArrayList<>();
        try {
            // All creates and updates share one transaction. A failure rolls them back and is
            // rethrown unchecked.
            TransactionManager.callInTransaction(dao.getConnectionSource(), () -> {
                Konvent existingKonvent;
                for (Konvent konvent : konvents) {
                    // Rows are matched on external id plus the dev-server flag, so the same
                    // external id on both servers gives separate rows.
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
                        dao.update(existingKonvent);
                        importedKonvents.add(existingKonvent);
                    } else {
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
            // This sweep runs outside the transaction above.
            var existing = dao.queryBuilder().where().ne("deleted", true)
                    .and().eq("is_dev_server", isDevServer)
                    .query();

            // The sweep runs only when stored rows outnumber incoming ones. With equal counts,
            // nothing is marked deleted.
            if(existing.size() > konvents.size()) {
                Konvent k;
                for (int i = 0; i < existing.size(); i++) {
                    k = existing.get(i);
                    // Rows are matched by id against the saved list, whose entries carry the stored
                    // ids. The flag check repeats the query filter.
                    if(k.isDevServer() == isDevServer && Item.findByIdInList(importedKonvents, k.getId()) == null) {
                        k.setDeleted(true);
                        dao.update(k);
                    }
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return importedKonvents;
    }

    @Override
    public Object getUpdates() {
        return null;
    }
}
