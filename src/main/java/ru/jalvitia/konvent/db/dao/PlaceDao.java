/*
 * Stores Place rows received for a konvent, inserting new ones and updating changed ones, and
 * records each insert or update in the given TimetableUpdates. The place's map file is passed to
 * the DownloadableFileDao from the shared Daos before the place row itself is written.
 */
package ru.jalvitia.konvent.db.dao;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import ru.jalvitia.konvent.db.Daos;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.Place;
import ru.jalvitia.konvent.db.model.TimetableUpdates;

public class PlaceDao extends KonventItemDao<Place> {

    public PlaceDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Place.class);
    }

    @Override
    public void updateItem(Place item, Konvent konvent, TimetableUpdates timetableUpdates, Daos daos) throws SQLException {
        // An existing row is matched by konvent and external id, not by local id, so the same
        // external place in another konvent is a separate row.
        Place oldData = queryBuilder().where()
                .eq("konvent_id", konvent).and()
                .eq("extern_id", item.getExternalId())
                .queryForFirst();
        if (oldData == null) {
            daos.getDownloadableFileDao().updateItem(item.getMapFile(), timetableUpdates);
            create(item);
            timetableUpdates.add(item, null);
        } else {
            item.copyLocalValues(oldData);
            daos.getDownloadableFileDao().updateItem(item.getMapFile(), timetableUpdates);
            // Unchanged places are neither written nor reported to timetableUpdates.
            if (!item.equals(oldData)) {
                update(item);
                timetableUpdates.add(item, oldData);
            }
        }
    }
}
