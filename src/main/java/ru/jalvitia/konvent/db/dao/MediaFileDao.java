/*
 * Reads the media files attached to an event, matched by the event's id in the event column.
 */
package ru.jalvitia.konvent.db.dao;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.MediaFile;
import ru.jalvitia.konvent.util.Util;

public class MediaFileDao extends BaseDaoImpl<MediaFile, Integer> {
    public MediaFileDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, MediaFile.class);
    }

    /**
     * Starts from an empty list, so a failed query reports the error and still returns an empty
     * list rather than null.
     */
    public List<MediaFile> forEvent(Event event) {
        List<MediaFile> files = new ArrayList<>();

        try {
            files = queryBuilder().where().eq("event", event.getId()).query();
        } catch (SQLException e) {
            Log.e("Konvent", "forEvent: ", e);
            Util.handleSilentException(e);
        }
        return files;
    }

}
