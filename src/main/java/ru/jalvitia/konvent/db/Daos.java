/*
 * Collects every ORMLite DAO the app uses, creates all of them on one shared connection source,
 * and indexes them by entity class. The constructor builds the thirteen DAOs from a
 * DatabaseHelper, then freezes a class-to-DAO map from them. Typed getters return a specific DAO,
 * while get and refresh look one up from an object's class when the caller does not know its
 * concrete DAO. Every field is final and set once, so an instance can be shared after
 * construction.
 */
package ru.jalvitia.konvent.db;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.jalvitia.konvent.db.dao.CategoryDao;
import ru.jalvitia.konvent.db.dao.DownloadableFileDao;
import ru.jalvitia.konvent.db.dao.EventDao;
import ru.jalvitia.konvent.db.dao.EventNoteDao;
import ru.jalvitia.konvent.db.dao.KonventDao;
import ru.jalvitia.konvent.db.dao.MediaFileDao;
import ru.jalvitia.konvent.db.dao.OrgInfoDao;
import ru.jalvitia.konvent.db.dao.OrgKeyDao;
import ru.jalvitia.konvent.db.dao.PlaceDao;
import ru.jalvitia.konvent.db.dao.RoomDao;
import ru.jalvitia.konvent.db.dao.SignificantEventChangeDao;
import ru.jalvitia.konvent.db.dao.SignificantTimetableUpdateDao;
import ru.jalvitia.konvent.db.model.RoomEventDao;
import ru.jalvitia.konvent.util.Util;

public class Daos {

    /**
     * Each DAO below is built in the constructor on the same connection source and is never
     * reassigned.
     */
    private final DownloadableFileDao downloadableFileDao;
    private final KonventDao konventDao;
    private final PlaceDao placeDao;
    private final RoomDao roomDao;
    private final EventDao eventDao;
    private final CategoryDao categoryDao;
    private final SignificantEventChangeDao significantEventChangeDao;
    private final OrgInfoDao orgInfoDao;
    private final RoomEventDao roomEventDao;
    private final SignificantTimetableUpdateDao significantTimetableUpdateDao;
    private final EventNoteDao eventNoteDao;
    private final MediaFileDao mediaFileDao;
    private final OrgKeyDao orgKeyDao;

    /**
     * Keyed by each DAO's data class; built once after all DAOs exist and read-only from then on.
     */
    private final Map<Class, BaseDaoImpl> daoMap;

    /**
     * Keys each DAO by getDataClass. If two DAOs report the same class, the later argument
     * replaces the earlier one. The returned map is unmodifiable, so a later put throws
     * UnsupportedOperationException.
     */
    private static Map<Class, BaseDaoImpl> ofDaos(BaseDaoImpl... daos) {
        HashMap<Class, BaseDaoImpl> map = new HashMap<>();
        for (BaseDaoImpl dao : daos) {
            map.put(dao.getDataClass(), dao);
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Fails fast: if the helper cannot supply working DAOs, construction throws instead of
     * returning a partly filled object.
     */
    public Daos(DatabaseHelper helper) {
        try {
            ConnectionSource connectionSource = helper.getConnectionSource();
            downloadableFileDao = new DownloadableFileDao(connectionSource);
            konventDao = new KonventDao(connectionSource);
            placeDao = new PlaceDao(connectionSource);
            roomDao = new RoomDao(connectionSource);
            eventDao = new EventDao(connectionSource);
            categoryDao = new CategoryDao(connectionSource);
            significantEventChangeDao = new SignificantEventChangeDao(connectionSource);
            orgInfoDao = new OrgInfoDao(connectionSource);
            roomEventDao = new RoomEventDao(connectionSource);
            significantTimetableUpdateDao = new SignificantTimetableUpdateDao(connectionSource);
            eventNoteDao = new EventNoteDao(connectionSource);
            mediaFileDao = new MediaFileDao(connectionSource);
            orgKeyDao = new OrgKeyDao(connectionSource);
        } catch (SQLException e) {
            // Any SQLException from a DAO constructor is passed to Util.handleSilentException and
            // then rethrown unchecked, which aborts construction.
            Util.handleSilentException(e);
            throw new RuntimeException(e);
        }

        // Built after the try block so that every final DAO field is already assigned. The
        // argument order matters only if two DAOs share a data class.
        daoMap = ofDaos(
                downloadableFileDao,
                konventDao,
                placeDao,
                roomDao,
                eventDao,
                categoryDao,
                significantEventChangeDao,
                orgInfoDao,
                roomEventDao,
                significantTimetableUpdateDao,
                eventNoteDao,
                mediaFileDao,
                orgKeyDao
        );
    }

    /**
     * Returns true only when the DAO's refresh did not throw. A null argument returns false
     * without logging. The lookup uses the exact runtime class, so a subclass instance or an
     * unregistered type makes get return null. The resulting NullPointerException is caught here
     * and logged, and the method returns false.
     */
    public boolean refresh(Object newObject) {
        if (newObject != null) {
            try {
                //noinspection unchecked
                get(newObject.getClass()).refresh(newObject);
                return true;
            } catch (Exception e) {
                Util.handleSilentException(e);
                Log.e("Konvent", "refresh: ", e);
            }
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    public <T> BaseDaoImpl get(Class<T> type) {
        return getDaoMap().get(type);
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

    public Map<Class, BaseDaoImpl> getDaoMap() {
        return daoMap;
    }

    public DownloadableFileDao getDownloadableFileDao() {
        return downloadableFileDao;
    }

    public EventDao getEventDao() {
        return eventDao;
    }

    public EventNoteDao getEventNoteDao() {
        return eventNoteDao;
    }

    public KonventDao getKonventDao() {
        return konventDao;
    }

    public MediaFileDao getMediaFileDao() {
        return mediaFileDao;
    }

    public OrgInfoDao getOrgInfoDao() {
        return orgInfoDao;
    }

    public OrgKeyDao getOrgKeyDao() {
        return orgKeyDao;
    }

    public PlaceDao getPlaceDao() {
        return placeDao;
    }

    public RoomDao getRoomDao() {
        return roomDao;
    }

    public RoomEventDao getRoomEventDao() {
        return roomEventDao;
    }

    public SignificantEventChangeDao getSignificantEventChangeDao() {
        return significantEventChangeDao;
    }

    public SignificantTimetableUpdateDao getSignificantTimetableUpdateDao() {
        return significantTimetableUpdateDao;
    }

}
