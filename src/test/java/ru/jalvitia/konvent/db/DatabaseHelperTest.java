/*
 * Checks the schema of a newly created database and of one upgraded from version 14 to 15, reading
 * sqlite_master through a second SQLiteDatabase opened on the same file. That handle bypasses
 * DatabaseHelper, so it neither creates nor upgrades anything; those happen only through
 * Db.getInstance or DatabaseHelper. The upgrade test builds a current database, rewrites it by
 * hand into the version 14 shape, then lets Db open it.
 */
package ru.jalvitia.konvent.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ru.jalvitia.konvent.db.model.Konvent;

/**
 * A new database, and an older one upgraded by DbUpgrader.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        DbTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
    }

    private static Set<String> names(SQLiteDatabase db, String type) {
        Set<String> names = new HashSet<>();
        // The type is bound as a parameter; the tests pass table, trigger and index.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{type})) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    private SQLiteDatabase openFile() {
        // Same file DatabaseHelper uses, opened without the helper so no upgrade runs.
        return SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DatabaseHelper.DATABASE_NAME), null);
    }

    @Test
    public void newDatabaseHasAllTablesTheFullTextTableAndItsTriggers() {
        // Any DAO query is enough to make the database get created.
        Db.getInstance(context).getKonventDao().getAllKonvents();

        SQLiteDatabase db = openFile();
        Set<String> tables = names(db, "table");
        for (String table : new String[]{"Category", "event_note", "event", "konvent", "place", "room",
                "significantChanges", "files", "significantTimetableUpdate", "orgkey", "eventsFTS"}) {
            assertTrue(table + " in " + tables, tables.contains(table));
        }
        // The triggers are checked by name only.
        assertTrue(names(db, "trigger").containsAll(Arrays.asList("event_bu", "event_bd", "event_au", "event_ai")));
        // 15 is the version a new database is created at.
        assertEquals(15, db.getVersion());
        db.close();
    }

    @Test
    public void version14DatabaseUpgradesTo15AndItsConventIsStillRead() {
        // A version 14 database: the convent row points at a konvent_type row holding its name,
        // id and address, and there is no org key table yet.
        new DatabaseHelper(context).getWritableDatabase().close();
        SQLiteDatabase db = openFile();
        db.execSQL("DROP TABLE `orgkey`");
        db.execSQL("CREATE TABLE `konvent_type` (`id` INTEGER PRIMARY KEY AUTOINCREMENT , `extern_id` INTEGER , "
                + "`deleted` BOOLEAN , `name` VARCHAR , `timetableUrl` VARCHAR , `is_dev_server` BOOLEAN )");
        db.execSQL("ALTER TABLE `konvent` ADD COLUMN `konvent` INTEGER");
        db.execSQL("CREATE INDEX `konvent_version_idx` ON `konvent` ( `version` )");
        db.execSQL("INSERT INTO `konvent_type` (`id`, `extern_id`, `deleted`, `name`, `timetableUrl`, `is_dev_server`) "
                + "VALUES (5, 7, 0, 'Зимний конвент', '/konvent/7/timetable', 0)");
        // Convent row 1 points at konvent_type row 5, whose extern_id 7 is what byExternalId(7)
        // must find after the upgrade.
        db.execSQL("INSERT INTO `konvent` (`id`, `konvent`, `version`, `deleted`, `upToDate`) VALUES (1, 5, 4, 0, 0)");
        // With the file marked 14, the next open through DatabaseHelper runs the upgrade to 15.
        db.setVersion(14);
        db.close();

        // This first access through Db performs the upgrade.
        Konvent konvent = Db.getInstance(context).getKonventDao().byExternalId(7, false);

        assertEquals("Зимний конвент", konvent.getDisplayName());
        assertEquals("/konvent/7/timetable", konvent.getTimetableUrl());
        assertEquals(4, konvent.getVersion());
        // The org key table exists again after the upgrade and starts empty.
        assertTrue(Db.getInstance(context).getOrgKeyDao().list(true).isEmpty());
        db = openFile();
        // The old table is gone, its name and address now read from the convent itself.
        assertFalse(names(db, "table").contains("konvent_type"));
        // Dropping the old column keeps the key's AUTOINCREMENT and the index.
        assertTrue(DatabaseUtils.stringForQuery(db, "SELECT sql FROM sqlite_master WHERE name = 'konvent'", null).contains("AUTOINCREMENT"));
        assertTrue(names(db, "index").contains("konvent_version_idx"));
        assertEquals(15, db.getVersion());
        db.close();
    }
}
