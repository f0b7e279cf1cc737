/*
 * Applies a server list of per-event wishes to the stored events and konvent of the source
 * convention. The constructor indexes the wishes by event external id. write loads the
 * convention's events, lets the WishesList change them and saves the list back when at least one
 * changed. It then does the same for the konvent and returns only the events that changed.
 */
package ru.jalvitia.konvent.db.writer;

import android.util.Log;
import android.util.SparseArray;

import java.sql.SQLException;
import java.util.List;

import ru.jalvitia.konvent.db.Daos;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.transport.v2.model.Wishes;
import ru.jalvitia.konvent.transport.v2.model.WishesList;
import ru.jalvitia.konvent.util.Util;

public class WishesWriter implements IWriteDbTask<List<Event>, Object> {
    private final WishesList wishes;

    private final SparseArray<Wishes> wishesSparseArray = new SparseArray<>();

    public WishesWriter(WishesList wishes) {
        this.wishes = wishes;

        for (Wishes w : wishes.wishes) {
            wishesSparseArray.append(w.eventExternalId, w);
        }
    }

    @Override
    public synchronized List<Event> write(Daos daos) {
        List<Event> events = daos.getEventDao().getAll(wishes.sourceConvent, false);

        List<Event> changedEvents = wishes.applyTo(events);

        // All loaded events are saved back, not just the changed ones.
        if (changedEvents.size() > 0) {
            daos.getEventDao().update(events);
        }

        Konvent konvent = daos.getKonventDao().getById(wishes.sourceConvent.getId());
        if (konvent != null) {
            boolean updated = wishes.applyTo(konvent);
            // A failed konvent update is logged and reported silently; the event changes already
            // saved stay and are still returned.
            if (updated) {
                try {
                    daos.getKonventDao().update(konvent);
                } catch (SQLException e) {
                    Log.e("SQL", "exec write task: ", e);
                    Util.handleSilentException(e);
                }
            }
        }

        return changedEvents;
    }

    @Override
    public Object getUpdates() {
        return null;
    }

    public WishesList getWishes() {
        return wishes;
    }
}
