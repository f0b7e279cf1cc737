/*
 * Stores schedule events and answers full-text searches over them. ftsForIds runs a raw SQLite
 * MATCH against the eventsFTS table through the helper's readable database, outside the ORM, and
 * returns only docids for callers to resolve into events. The constructor turns on the ORM object
 * cache for this DAO. The lookup and update helpers report and log SQL failures instead of
 * throwing them, and updateWishes applies each batch of wishes inside a single transaction.
 */
package ru.jalvitia.konvent.db.dao;

import android.database.Cursor;
import android.util.Log;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

import ru.jalvitia.konvent.db.DatabaseHelper;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.transport.v2.model.Wishes;
import ru.jalvitia.konvent.transport.v2.model.WishesList;
import ru.jalvitia.konvent.util.Util;

public class EventDao extends KonventItemDao<Event> {
    /**
     * Used both as the table and as the left side of MATCH; in SQLite FTS, naming the table there
     * matches against all of its columns.
     */
    public static final String FTS_TABLE_NAME = "eventsFTS";


    /**
     * Full-text search in which every word becomes a prefix term in quotes, so {"dra", "con"} is
     * matched as '"dra*" "con*" ', and a quote or bracket typed in a word is plain text. Returns
     * the matching docids, or an empty array when nothing matches.
     */
    public int[] ftsForIds(String[] bits, DatabaseHelper helper) {
        String matchQuery;
        // With one word there is no trailing space; with several, the quoted terms are separated
        // by spaces, which FTS reads as an implicit AND, so each word must match as a prefix.
        if (bits.length == 1) {
            matchQuery = "\"" + bits[0].replace('"', ' ') + "*\"";
        } else {
            StringBuilder sb = new StringBuilder();
            for (String bit : bits) {
                sb.append('"').append(bit.replace('"', ' ')).append("*\" ");
            }
            matchQuery = sb.toString();
        }

        // The search text is bound as a parameter, so only the constant table name is formatted
        // into the SQL string.
        String query = String.format(Locale.US,
                "select docid from `%s` where `%s` match ?", FTS_TABLE_NAME, FTS_TABLE_NAME);
        Cursor cursor = helper.getReadableDatabase().rawQuery(query, new String[]{matchQuery});
        try {
            // The array is sized from the row count before reading, so an empty result gives a
            // zero-length array and the loop never starts because moveToFirst returns false.
            int[] ids = new int[cursor.getCount()];
            if (cursor.moveToFirst()) {
                int i = 0;
                do {
                    ids[i++] = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            return ids;
        } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            cursor.close();
        }
    }

    public EventDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Event.class);
        this.setObjectCache(true);
    }

    /**
     * Returns events flagged expecting_to_notify, or null rather than an empty list when the query
     * fails, so callers must check for null.
     */
    public List<Event> getWaitingForNotification() {
        List<Event> ret = null;
        try {
            ret = queryBuilder().where().eq("expecting_to_notify", true).query();
        } catch (SQLException e) {
            Util.handleSilentException(e);
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
        return ret;
    }

    /**
     * Returns the row count from the ORM update, or 0 when the update fails.
     */
    public int updateEvent(final Event event) {
        int updated = 0;
        try {
            updated = update(event);
        } catch (SQLException e) {
            Util.handleSilentException(e);
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        }
        return updated;
    }

    /**
     * With a TimeTable, events are resolved in memory by external id and written only when the
     * wishes text differs, the reference check first catching identical or both-null values.
     * Without one, each event is looked up in the database by the list's source konvent and
     * external id and written unconditionally. An SQLException rolls back the whole batch and is
     * only logged.
     */
    public void updateWishes(TimeTable timeTable, final WishesList list) {
        if (timeTable != null) {
            try {
                TransactionManager.callInTransaction(getConnectionSource(),
                        () -> {
                            for (Wishes item: list.wishes) {
                                Event event = timeTable.getEventByExternalId(item.eventExternalId);
                                if (event != null) {
                                    String oldWishes = event.getWishes();
                                    // only store wishes that actually changed
                                    if (oldWishes != item.wishes && (oldWishes == null || !oldWishes.equals(item.wishes))) {
                                        event.setWishes(item.wishes);
                                        update(event);
                                    }
                                }
                            }
                            return null;
                        });
            } catch (SQLException e) {
                Log.e("SQL " + getClass().getSimpleName(), "updateWishes: ", e );
            }
        } else {
            // This branch reads the konvent id from list.sourceConvent, so a source konvent is
            // required whenever no TimeTable is given.
            Konvent konvent = list.sourceConvent;
            try {
                TransactionManager.callInTransaction(getConnectionSource(), () -> {
                            for (Wishes item: list.wishes) {
                                Event event = queryBuilder().where().eq("konvent_id", konvent.getId()).and().eq("extern_id", item.eventExternalId).queryForFirst();
                                if (event != null) {
                                    event.setWishes(item.wishes);
                                    update(event);
                                }
                            }
                            return null;
                        }
                );
            } catch (SQLException e) {
                Log.e("SQL " + getClass().getSimpleName(), "updateWishes: ", e );
            }
        }
    }

}
