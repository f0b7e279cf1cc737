/*
 * Sets year to 2017 on every konvent row whose year is 0; Locale.US keeps the formatting
 * independent of the device locale, and all the arguments are fixed strings.
 */
package ru.jalvitia.konvent.db.upgrader;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;

import java.util.Locale;

import ru.jalvitia.konvent.db.DatabaseHelper;

public class Upgrade3to4 extends DatabaseUpgrade {
    public Upgrade3to4() {
        super(4);
    }

    @Override
    public void upgrade(SQLiteDatabase db, ConnectionSource connectionSource, DatabaseHelper helper) {
        db.execSQL(String.format(Locale.US, "UPDATE `%s` set `%s` = 2017 where `%s` = 0", "konvent", "year", "year"));
    }
}
