/*
 * Stored konvent choice holding a timetable URL and a dev-server flag, whose column name matches
 * Konvent's; Konvent.setKonvent copies these values over.
 */
package ru.jalvitia.konvent.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "konvent_type")
public class KonventType extends Item {
    public @DatabaseField String timetableUrl;

    @DatabaseField(columnName = Konvent.KEY_DEV_SERVER)
    public boolean isDevServer;

    public String getTimetableUrl() {
        return timetableUrl;
    }

    public boolean isDevServer() {
        return isDevServer;
    }
}
