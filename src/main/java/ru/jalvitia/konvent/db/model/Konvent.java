/*
 * Persisted model of one konvent: the URLs its timetable, version and organiser data are
 * downloaded from, its dates, time zone and downloaded map and logo files. An instance is built
 * from a server JSON entry, and updateFromServerItemShort reports whether such an entry changes a
 * stored copy, while copyLocalValues carries a stored copy's ids and upToDate flag onto a
 * server-built object. A later timetable download fills the dates, zone, files and version through
 * updateWithTimetableJson. The selected konvent is kept only as its external id string under
 * prefKonvent in the default shared preferences, and loadFromPreferences resolves it back through
 * the database.
 */
package ru.jalvitia.konvent.db.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.LocalDatePersister;
import ru.jalvitia.konvent.db.LocalDateTimePersister;
import ru.jalvitia.konvent.firebase.FirebaseInstanceIDService;

@DatabaseTable(tableName = Konvent.TABLE_NAME)
public class Konvent extends Item {
    public static final String TABLE_NAME = "konvent";
    public static final String KEY_START = "dateStart";
    public static final String KEY_END = "dateEnd";
    public static final String KEY_DEV_SERVER = "is_dev_server";
    public static final String KEY_CREATED_AT = "created_at";

    /**
     * True only while saveAsSelectedToPreferences commits a new selection; volatile so a read from
     * another thread sees the current value.
     */
    public static volatile boolean updatingToPreferences = false;

    @DatabaseField
    public String timetableUrl;
    @DatabaseField
    public String versionUrl;
    /**
     * -1 means no version is known; updateWithTimetableJson falls back to the same value when the
     * JSON has none.
     */
    @DatabaseField
    public int version = -1;
    @DatabaseField
    public int wishesVersion = -1;
    @DatabaseField
    public String orgDataUrl;
    @DatabaseField
    public String orgDataSecondaryUrl;

    @DatabaseField
    public boolean isTwoShiftsDinner;

    @DatabaseField
    public String timeZone;
    /**
     * Parsed form of timeZone, filled lazily by getTimeZone; it has no DatabaseField, so it is not
     * stored and must be parsed again after each load.
     */
    public ZoneId zoneId;

    @DatabaseField(columnName = KEY_CREATED_AT, persisterClass = LocalDateTimePersister.class)
    public LocalDateTime createdAt;
    @DatabaseField(columnName = KEY_START, persisterClass = LocalDatePersister.class)
    public LocalDate dateStart;
    @DatabaseField(columnName = KEY_END, persisterClass = LocalDatePersister.class)
    public LocalDate dateEnd;

    @DatabaseField(columnName = KEY_DEV_SERVER)
    public boolean isDevServer;

    @DatabaseField(foreign = true)
    public DownloadableFile mapFile;

    public String getOrgDataUrl() {
        return orgDataUrl;
    }

    public String getOrgDataSecondaryUrl() {
        return orgDataSecondaryUrl;
    }

    @DatabaseField
    public String secondaryUrl;
    @DatabaseField
    public String versionSecondaryUrl;
    @DatabaseField(foreign = true)
    public DownloadableFile navLogoFile;

    @DatabaseField
    public boolean upToDate;

    public static Konvent loadFromPreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return loadFromPreferences(prefs, context);
    }

    /**
     * Returns null when no selection is stored or it is not a number; otherwise the lookup goes by
     * external id, not by the local row id.
     */
    public static Konvent loadFromPreferences(SharedPreferences prefs, Context context) {
        int prefKonventId = getKonventIdFromPrefs(prefs);

        if (prefKonventId == -1) {
            return null;
        }
        return Db.getInstance(context).getKonventDao().byExternalId(prefKonventId, false);
    }

    /**
     * Any failure maps to -1, the no-selection value: a missing key makes parseInt(null) throw
     * NumberFormatException, and text such as abc throws the same.
     */
    private static int getKonventIdFromPrefs(SharedPreferences prefs) {
        int prefKonventId;
        try {
            prefKonventId = Integer.parseInt(prefs.getString("prefKonvent", null));
        } catch (Exception e) {
            prefKonventId = -1;
        }
        return prefKonventId;
    }

    // stores this konvent as the selected one and notifies firebase
    public void saveAsSelectedToPreferences(Context context){
        // get the preferences
        int currentKonventId = getKonventIdFromPrefs(PreferenceManager.getDefaultSharedPreferences(context));

        // The write is skipped when this konvent is already selected, but the Firebase
        // subscription below still runs on every call.
        if (currentKonventId != this.externalId) {
            // The flag brackets the commit so code reacting to preference changes can tell this
            // write apart; commit writes synchronously, so the flag is cleared only after the new
            // id is stored.
            Konvent.updatingToPreferences = true;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // update konvent id param
            prefs.edit().putString("prefKonvent", Integer.toString(this.externalId)).commit();
            Konvent.updatingToPreferences = false;
        }
        // subscribe to it
        FirebaseInstanceIDService.onKonventSelected(this, context);
    }

    public Konvent() {

    }

    /**
     * Copies the stored copy's database id, its map and logo file ids and its upToDate flag onto
     * this server-built object, so both refer to the same rows. A file id is copied only when both
     * objects have that file; otherwise this object's file keeps its own id.
     */
    public void copyLocalValues(Konvent local) {
        this.id = local.id;

        if (this.mapFile != null && local.mapFile != null) {
            this.mapFile.id = local.mapFile.id;
        }

        if (this.navLogoFile != null && local.navLogoFile != null) {
            this.navLogoFile.id = local.navLogoFile.id;
        }
        this.upToDate = local.upToDate;
    }

    /**
     * Takes name, external id, timetable URL and dev flag from a KonventType; every other field
     * keeps its current value.
     */
    public void setKonvent(KonventType type) {
        this.name = type.getName().toString();
        this.externalId = type.getExternalId();
        this.timetableUrl = type.getTimetableUrl();
        this.isDevServer = type.isDevServer();
    }

    /**
     * A cached zone is returned first. A null or unparseable timeZone falls back to Europe/Moscow,
     * and that fallback is not cached, so a bad value is parsed and logged again on each call.
     */
    public ZoneId getTimeZone() {
        if (zoneId != null) {
            return zoneId;
        }
        if (timeZone != null) {
            try {
                zoneId = ZoneId.of(timeZone);
                return zoneId;
            } catch (Exception e) {
                Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            }
        }
        return ZoneId.of("Europe/Moscow");
    }

    public Urls timetableUrls() {
        return new Urls(timetableUrl, secondaryUrl);
    }

    public Urls orgDataUrls() {
        return new Urls(orgDataUrl, orgDataSecondaryUrl);
    }

    /**
     * Compares local database ids only, unlike equals, which also checks version, dates and
     * secondaryUrl.
     */
    public boolean sameId(Konvent konvent) {
        return konvent != null && this.id == konvent.id;
    }

    /**
     * A null or empty secondary URL gives a one-element array; otherwise the primary URL comes
     * first.
     */
    public String[] getTimetableUrls() {
        if (secondaryUrl == null || secondaryUrl.length() == 0) {
            return new String[]{timetableUrl};
        } else {
            return new String[]{timetableUrl, secondaryUrl};
        }
    }

    public Drawable getMapDrawable(Context context) {
        return mapFile == null ? null : mapFile.getDrawable(context);
    }

    public DownloadableFile getMapFile() {
        return mapFile;
    }

    public DownloadableFile getNavLogoFile() {
        return navLogoFile;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public LocalDate getDateEnd() {
        return dateEnd;
    }

    public LocalDate getDateStart() {
        return dateStart;
    }

    public String getDisplayName() {
        return name;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * The secondary URL wins only when beta is requested and it is non-empty; beta=true with an
     * empty secondary still returns orgDataUrl.
     */
    public String getOrgDataUrl(boolean beta) {
        if (beta && orgDataSecondaryUrl != null && orgDataSecondaryUrl.length() > 0) {
            return orgDataSecondaryUrl;
        } else {
            return orgDataUrl;
        }
    }

    /**
     * Same choice as getOrgDataUrl, here between secondaryUrl and timetableUrl.
     */
    public String getServerUrl(boolean beta) {
        if (beta && secondaryUrl != null && secondaryUrl.length() > 0) {
            return secondaryUrl;
        } else {
            return timetableUrl;
        }
    }

    public String getTimetableUrl() {
        return timetableUrl;
    }

    public int getVersion() {
        return version;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public int getWishesVersion() {
        return wishesVersion;
    }

    /**
     * Needs both a map record and a passing anyFileExists check on it.
     */
    public boolean hasMap() {
        return mapFile != null && mapFile.anyFileExists();
    }

    public boolean hasOrgDataUrl() {
        return orgDataUrl != null && orgDataUrl.length() > 0;
    }

    public boolean hasSecondaryUrl() {
        return secondaryUrl != null && secondaryUrl.length() > 0;
    }

    public boolean isDevServer() {
        return isDevServer;
    }

    /**
     * dateStart is set only by updateWithTimetableJson or setDateStart, so a non-null start date
     * is read as a sign that the timetable was loaded.
     */
    public boolean isSeemsDownloaded() {
        return dateStart != null;
    }

    public boolean isTwoShiftsDinner() {
        return isTwoShiftsDinner;
    }

    public void setDateEnd(LocalDate dateEnd) {
        this.dateEnd = dateEnd;
    }

    public void setDateStart(LocalDate dateStart) {
        this.dateStart = dateStart;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public void setOrgDataSecondaryUrl(String orgDataSecondaryUrl) {
        this.orgDataSecondaryUrl = orgDataSecondaryUrl;
    }

    public void setOrgDataUrl(String orgDataUrl) {
        this.orgDataUrl = orgDataUrl;
    }

    public void setTimetableUrl(String timetableUrl) {
        this.timetableUrl = timetableUrl;
    }

    public void setUpToDate(boolean upToDate) {
        this.upToDate = upToDate;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    public void setWishesVersion(int wishesVersion) {
        this.wishesVersion = wishesVersion;
    }

    /**
     * id, title and timetable are required, and getInt or getString throws JSONException when one
     * is missing. version and org_data are optional: optString gives an empty string rather than
     * null for an absent key, so hasOrgDataUrl then returns false.
     */
    public Konvent(JSONObject object, boolean isDevServer) throws JSONException {
        // create new konvent
        this.externalId = object.getInt("id");
        this.name = object.getString("title");
        this.timetableUrl = object.getString("timetable");
        this.versionUrl = object.optString("version");
        this.orgDataUrl = object.optString("org_data");
        this.isDevServer = isDevServer;
    }

    /**
     * Equality covers the local id, version, upToDate, both dates, createdAt and secondaryUrl;
     * name and the other URLs are ignored, so two objects differing only in title are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof Konvent)) return false;

        Konvent konvent = (Konvent) o;

        if (id != konvent.id) return false;
        if (version != konvent.version) return false;
        if (upToDate != konvent.upToDate) return false;
        if (dateStart != null ? !dateStart.equals(konvent.dateStart) : konvent.dateStart != null) return false;
        if (dateEnd != null ? !dateEnd.equals(konvent.dateEnd) : konvent.dateEnd != null) return false;
        if (!(
                createdAt == konvent.createdAt
                || (createdAt != null && createdAt.equals(konvent.createdAt))
                )) return false;
        return !(
                secondaryUrl != null
                ? !secondaryUrl.equals(konvent.secondaryUrl)
                : konvent.secondaryUrl != null
        );
    }

    /**
     * Hashes a subset of the fields equals compares (id, dates, upToDate, secondaryUrl), so equal
     * objects always get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (dateStart != null ? dateStart.hashCode() : 0);
        result = 31 * result + (dateEnd != null ? dateEnd.hashCode() : 0);
        result = 31 * result + (upToDate ? 1 : 0);
        result = 31 * result + (secondaryUrl != null ? secondaryUrl.hashCode() : 0);
        return result;
    }

    /**
     * JSON keys for the optional fallback download URLs of the map and logo files.
     */
    private static final String JKEY_MAP_SECONDARY = "map_secondary_url";
    private static final String JKEY_LOGO_SECONDARY = "logo_secondary_url";

    // returns true if konvent object is actually changed
    public boolean updateFromServerItemShort(Konvent konvent) {
        // name and timetableUrl are replaced only by non-null incoming values, while versionUrl
        // and orgDataUrl follow the incoming object even when it holds null.
        boolean changed = false;

        if (konvent.name != null && !konvent.name.equals(this.name)) {
            this.name = konvent.name;
            changed = true;
        }
        if (konvent.timetableUrl != null && !konvent.timetableUrl.equals(this.timetableUrl)) {
            this.timetableUrl = konvent.timetableUrl;
            changed = true;
        }
        // The reference check covers both being null; any other difference counts as a change, so
        // a stored v with an incoming null is cleared, and a stored null with an incoming v is
        // set, both reporting changed.
        if (this.versionUrl != konvent.versionUrl && (this.versionUrl == null || !this.versionUrl.equals(konvent.versionUrl))) {
            this.versionUrl = konvent.versionUrl;
            changed = true;
        }
        if (this.orgDataUrl != konvent.orgDataUrl && (this.orgDataUrl == null || !this.orgDataUrl.equals(konvent.orgDataUrl))) {
            this.orgDataUrl = konvent.orgDataUrl;
            changed = true;
        }

        return changed;
    }

    /**
     * timezone and date_end are read with getString, so a missing key throws JSONException; a null
     * date_start throws RuntimeException before any date is parsed, after timeZone has already
     * been replaced.
     */
    public void updateWithTimetableJson(File dir, JSONObject konventJson) throws JSONException {
        timeZone = konventJson.getString("timezone");

        if (konventJson.isNull("date_start")) {
            throw new RuntimeException("should define \"date_start\" in JSON");
        }

        // A date that fails to parse is only logged. Fields parsed before it keep their new values
        // and later ones keep their old values, so a bad date_end leaves the new dateStart beside
        // the previous dateEnd.
        try {
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy");
            String dateStartStr = konventJson.getString("date_start");
            String dateEndStr = konventJson.getString("date_end");

            // The dd.MM.yyyy pattern needs a zero-padded day and month separated by dots.
            dateStart = LocalDate.parse(dateStartStr, dateFormatter);
            dateEnd = LocalDate.parse(dateEndStr, dateFormatter);

            // created_at is optional; when it is null or absent, the previous createdAt stays.
            if (!konventJson.isNull("created_at")) {
                DateTimeFormatter createdAtFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                String createdAtStr = konventJson.getString("created_at");

                createdAt = LocalDateTime.parse(createdAtStr, createdAtFormatter);
            }
        } catch (DateTimeParseException e) {
            Log.e("Konvent", e.getMessage(), e);
        }
        // A missing, null or empty map value leaves mapFile unchanged; otherwise a new
        // DownloadableFile object replaces it, and the secondary URL is attached only to that new
        // file.
        if (!konventJson.isNull("map") && konventJson.getString("map").length() > 0) {
            mapFile = new DownloadableFile(this, dir, konventJson.getString("map"));
            if (!konventJson.isNull(JKEY_MAP_SECONDARY) && konventJson.getString(JKEY_MAP_SECONDARY).length() > 0) {
                mapFile.setSecondaryUrl(konventJson.getString(JKEY_MAP_SECONDARY));
            }
        }
        if (!konventJson.isNull("logo") && konventJson.getString("logo").length() > 0) {
            navLogoFile = new DownloadableFile(this, dir, konventJson.getString("logo"));
            if (!konventJson.isNull(JKEY_LOGO_SECONDARY) && konventJson.getString(JKEY_LOGO_SECONDARY).length() > 0) {
                navLogoFile.setSecondaryUrl(konventJson.getString(JKEY_LOGO_SECONDARY));
            }
        }
        // An absent or null secondary_url keeps the earlier value, but an empty string from the
        // server is stored as is.
        if (!konventJson.isNull("secondary_url")) {
            secondaryUrl = konventJson.getString("secondary_url");
        }

        // A missing or non-numeric version becomes -1.
        version = konventJson.optInt("version", -1);
    }

    public boolean isUpToDate() {
        return upToDate;
    }
}
