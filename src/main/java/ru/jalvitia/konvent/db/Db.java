/*
 * Process-wide entry point to the database. A lazily created singleton holds the open helper, the
 * Daos set built on it and the DatabaseWriter that routes writes. Reads mostly pass straight
 * through to a DAO. loadTimetable gathers several DAO queries into one TimeTable. Writes are
 * reached through writer(context), which goes through the same singleton. The construction order
 * helper, then Daos, then writer is required, because each step uses the one before it.
 */
package ru.jalvitia.konvent.db;

import android.content.Context;
import android.util.Log;

import java.util.List;

import ru.jalvitia.konvent.db.dao.CategoryDao;
import ru.jalvitia.konvent.db.dao.EventDao;
import ru.jalvitia.konvent.db.dao.KonventDao;
import ru.jalvitia.konvent.db.dao.MediaFileDao;
import ru.jalvitia.konvent.db.dao.OrgInfoDao;
import ru.jalvitia.konvent.db.dao.OrgKeyDao;
import ru.jalvitia.konvent.db.dao.PlaceDao;
import ru.jalvitia.konvent.db.dao.RoomDao;
import ru.jalvitia.konvent.db.model.Category;
import ru.jalvitia.konvent.db.model.DownloadableFile;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.OrgInfo;
import ru.jalvitia.konvent.db.model.Place;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.db.model.SignificantTimetableUpdate;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.util.Util;

public class Db {
    public final static String TAG = "SQL";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread an
     * instance whose fields are not yet visible.
     */
    private static volatile Db instance;

    private final DatabaseHelper helper;
    private final Daos daos;
    private final DatabaseWriter dbWriter;

    /**
     * Order is required: Daos reads the helper's connection source, and DatabaseWriter is built on
     * that Daos.
     */
    public Db(Context context) {
        this.helper = new DatabaseHelper(context);
        this.daos = new Daos(this.helper);
        this.dbWriter = new DatabaseWriter(daos);
    }

    /**
     * Double-checked locking: the unlocked read skips the lock once the instance exists, and the
     * second check under the lock stops two threads from each building a Db. Only the first
     * caller's context is used; later contexts are ignored.
     */
    public static Db getInstance(Context c) {
        Db localInstance = instance;
        if (localInstance == null) {
            synchronized (Db.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new Db(c);
                }
            }
        }
        return localInstance;
    }

    /**
     * Creates the singleton on first use, just as getInstance(Context) does.
     */
    public static DatabaseWriter writer(Context context) {
        return getInstance(context).dbWriter;
    }

    /**
     * Refreshes the convention's images through the KonventDao first, then loads categories,
     * places and rooms with the flag true and events with it false. All four lists go into one
     * TimeTable.
     */
    public TimeTable loadTimetable(Konvent konvent) {

        daos.getKonventDao().refreshImages(konvent, this);

        List<Category> categories = daos.getCategoryDao().getAll(konvent, true);
        List<Place> places = daos.getPlaceDao().getAll(konvent, true);
        List<Room> rooms = daos.getRoomDao().getAll(konvent, true);
        List<Event> events = daos.getEventDao().getAll(konvent, false);

        return new TimeTable(konvent, categories, places, rooms, events);
    }

    /**
     * Same lookup as Daos.refresh, but gives no result. A null object is skipped, and an
     * unregistered class or a refresh failure is only logged.
     */
    public void refresh(Object newObject) {
        if (newObject != null) {
            try {
                daos.get(newObject.getClass()).refresh(newObject);
            } catch (Exception e) {
                Util.handleSilentException(e);
                Log.e(TAG, "refresh: ", e);
            }
        }
    }

    /**
     * Never creates the instance. It returns null until getInstance(Context) or writer(Context)
     * has run once.
     */
    public static Db getInstance() {
        return instance;
    }

    /**
     * Passes the helper along with the ids so that EventDao can reach the database for the
     * full-text query.
     */
    public int[] ftsEventsForIds(String[] ids) {
        return daos.getEventDao().ftsForIds(ids, helper);
    }

    public List<Event> genEventsExpectingNotification() {
        return daos.getEventDao().getWaitingForNotification();

    }

    public CategoryDao getCategoryDao() {
        return daos.getCategoryDao();
    }

    public DownloadableFile getDownloadableFile(int id) {
        return daos.getDownloadableFileDao().getDownloadableFile(id);
    }

    public EventDao getEventDao() {
        return daos.getEventDao();
    }

    public KonventDao getKonventDao() {
        return daos.getKonventDao();
    }

    public MediaFileDao getMediaFileDao() {
        return daos.getMediaFileDao();
    }

    public OrgInfoDao getOrgInfoDao() {
        return daos.getOrgInfoDao();
    }

    public List<OrgInfo> getOrgInfoList(Konvent konvent) {
        return daos.getOrgInfoDao().getAll(konvent, false);
    }

    public OrgKeyDao getOrgKeyDao() {
        return daos.getOrgKeyDao();
    }

    public PlaceDao getPlaceDao() {
        return daos.getPlaceDao();
    }

    public RoomDao getRoomDao() {
        return daos.getRoomDao();
    }

    public SignificantTimetableUpdate getTimetableUpdate(int id) {
        return daos.getSignificantTimetableUpdateDao().getById(id);
    }

    public List<SignificantTimetableUpdate> getTimetableUpdates(Konvent konvent) {
        return daos.getSignificantTimetableUpdateDao().getAll(konvent, false);
    }
}
