/*
 * Owns the SQLite database file for the app through ORMLite. On first creation it builds one table
 * per entity class and then an FTS4 full-text index over the event table's name, author and
 * description columns. Triggers keep that index in step with the event table. Version upgrades go
 * to DbUpgrader. Raw SQL for the index runs through execRaw, which logs each statement and
 * swallows SQLite errors, so one failing statement does not stop the ones after it.
 */
package ru.jalvitia.konvent.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Locale;

import ru.jalvitia.konvent.db.model.Category;
import ru.jalvitia.konvent.db.model.DownloadableFile;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.EventNote;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.MediaFile;
import ru.jalvitia.konvent.db.model.OrgInfo;
import ru.jalvitia.konvent.db.model.OrgKey;
import ru.jalvitia.konvent.db.model.Place;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.db.model.RoomEvent;
import ru.jalvitia.konvent.db.model.SignificantEventChange;
import ru.jalvitia.konvent.db.model.SignificantTimetableUpdate;
import ru.jalvitia.konvent.db.upgrader.DbUpgrader;
import ru.jalvitia.konvent.util.Util;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String DATABASE_NAME = "konvent.db";
    private static final String TAG = "DatabaseHelper";

    /**
     * Passed to the Android open helper. Raising it makes existing installs run onUpgrade with the
     * stored and the new version.
     */
    private static final int DATABASE_VERSION = 15;
    /**
     * Used on API 21 and later to add the unicode61 tokenizer. Older devices get the plain
     * variant. In both, the first placeholder is the FTS table, the second the content table and
     * the third the indexed column list.
     */
    public static final String CREATE_FTS_TABLE_21 = "CREATE VIRTUAL TABLE `%s` USING fts4(content='%s', %s, tokenize=unicode61);";
    public static final String CREATE_FTS_TABLE = "CREATE VIRTUAL TABLE `%s` USING fts4(content='%s', %s);";


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Uses rawQuery for statements that return no rows. The Android cursor only executes when it
     * is first read, so moveToFirst forces the statement to run before the cursor is closed.
     */
    private void execRaw(SQLiteDatabase db, String query) {
        Log.d(TAG, query);
        try {
            Cursor c = db.rawQuery(query, null);
            try {
                c.moveToFirst();
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (SQLiteException e) {
            // Errors are logged and dropped. A caller cannot tell whether the statement succeeded,
            // for example when a trigger already exists.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Builds an external-content FTS4 table, eventsFTS, over event. Each row's docid is the
     * event's id, so a search hit maps straight back to an event row.
     */
    public void createFts(SQLiteDatabase db, ConnectionSource connectionSource) {
        String cols = String.format(Locale.US, "`%s`, `%s`, `%s`", "name", "author", "description");
        String selectCols = String.format(Locale.US, "`%s`, `%s`, `%s`, `%s`", "id", "name", "author", "description");
        String insertCols = String.format(Locale.US, "docid, `%s`, `%s`, `%s`", "name", "author", "description");
        String newCols = String.format(Locale.US, "new.%s, new.%s, new.%s, new.%s", "id", "name", "author", "description");
        execRaw(
            db,
            String.format(
                Locale.US,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?  CREATE_FTS_TABLE_21 : CREATE_FTS_TABLE,
                "eventsFTS", "event", cols
            )
        );
        // With the constants below this expands to: INSERT INTO eventsFTS (docid, `name`,
        // `author`, `description`) SELECT `id`, `name`, `author`, `description` from event. It
        // indexes every event that exists when this runs.
        execRaw(
            db,
            String.format(
                Locale.US,
                "INSERT INTO %s (%s) SELECT %s from %s",
                "eventsFTS", insertCols, selectCols, "event"
            )
        );
        // The delete runs BEFORE the change so that the content table still holds the old text
        // when FTS removes that row's tokens. Update and delete both remove the entry by docid =
        // old.id.
        execRaw(
            db,
            String.format(
                Locale.US,
                "CREATE TRIGGER %s_bu BEFORE UPDATE ON %s BEGIN DELETE FROM %s WHERE docid=old.%s; END;",
                "event", "event", "eventsFTS", "id"
            )
        );
        execRaw(
            db,
            String.format(
                Locale.US,
                "CREATE TRIGGER %s_bd BEFORE DELETE ON %s BEGIN DELETE FROM %s WHERE docid=old.%s; END;",
                "event", "event", "eventsFTS", "id"
            )
        );
        // After an update or insert, the new row is indexed again. newCols expands to new.id,
        // new.name, new.author, new.description, and new.id becomes the docid.
        execRaw(
            db,
            String.format(
                Locale.US,
                "CREATE TRIGGER %s_au AFTER UPDATE ON %s BEGIN INSERT INTO %s(%s) VALUES(%s); END;",
                "event", "event", "eventsFTS", insertCols, newCols
            )
        );
        execRaw(
            db,
            String.format(
                Locale.US,
                "CREATE TRIGGER %s_ai AFTER INSERT ON %s BEGIN INSERT INTO %s(%s) VALUES(%s); END;",
                "event", "event", "eventsFTS", insertCols, newCols
            )
        );
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Creates one table per entity. A failure is logged, passed to Util.handleSilentException
        // and rethrown unchecked, which leaves the database uncreated.
        try {
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, EventNote.class);
            TableUtils.createTable(connectionSource, Event.class);
            TableUtils.createTable(connectionSource, Konvent.class);
            TableUtils.createTable(connectionSource, Place.class);
            TableUtils.createTable(connectionSource, Room.class);
            TableUtils.createTable(connectionSource, RoomEvent.class);
            TableUtils.createTable(connectionSource, SignificantEventChange.class);
            TableUtils.createTable(connectionSource, DownloadableFile.class);
            TableUtils.createTable(connectionSource, OrgInfo.class);
            TableUtils.createTable(connectionSource, SignificantTimetableUpdate.class);
            TableUtils.createTable(connectionSource, MediaFile.class);
            TableUtils.createTable(connectionSource, OrgKey.class);
        } catch (SQLException e) {
            Log.e(TAG, "error creating DB " + DATABASE_NAME);
            Util.handleSilentException(e);
            throw new RuntimeException(e);
        }

        // Must run after the event table exists, because the initial INSERT ... SELECT and the
        // triggers all refer to it.
        createFts(database, connectionSource);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database,
                          ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        // The upgrader gets the raw database, the connection source and this helper, and receives
        // both version numbers.
        DbUpgrader upgrader = new DbUpgrader(database, connectionSource, this);

        upgrader.upgrade(oldVersion, newVersion);
    }
}
