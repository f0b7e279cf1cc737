/*
 * Persists a place record that may carry a downloadable map file described by its JSON. The JSON
 * constructor creates the map file only for a non-empty "map" value, and attaches a secondary URL
 * when one is also present. During a merge the map file's id is carried over from the other item.
 * The owning konvent is attached to the map file lazily when it is read.
 */
package ru.jalvitia.konvent.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "place")
public class Place extends KonventItem {
    private static final String JKEY_MAP_SECONDARY = "map_secondary_url";

    @DatabaseField(foreign = true)
    public DownloadableFile mapFile;

    public Place() {
    }

    @Override
    public void copyLocalValues(Item remoteItem) {
        super.copyLocalValues(remoteItem);
        // Items that are not places are handled only by the superclass, and nothing happens here
        // when either side has no map file.
        if (remoteItem instanceof Place) {
            Place place = (Place) remoteItem;
            if ((mapFile != null) && (place.mapFile != null))
                mapFile.id = place.mapFile.id;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Place)) return false;
        if (!super.equals(o)) return false;

        Place place = (Place) o;

        // Map files are compared only for presence, not content, so hashCode below hashes just
        // that flag.
        if (mapFile == null) return place.mapFile == null;
        return place.mapFile != null && place.getId() == getId();
    }

    public DownloadableFile getMapFile() {
        // A map file loaded from the database may lack its konvent, so the place's own konvent is
        // filled in before the file is handed out.
        if ((mapFile != null) && (mapFile.getKonvent() == null))
            mapFile.setKonvent(konvent);
        return mapFile;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // equals only asks whether both have a map file, so only that is hashed.
        result = 31 * result + (mapFile != null ? 1 : 0);
        return result;
    }

    public Place(Konvent konvent, JSONObject jsonPlace, File dir) throws JSONException {
        super(jsonPlace, konvent);

        // A null or empty "map" leaves mapFile null, and the secondary URL is then ignored.
        if (!jsonPlace.isNull("map")) {
            if (jsonPlace.getString("map").length() > 0) {
                mapFile = new DownloadableFile(konvent, dir, jsonPlace.getString("map"));
                if ((!jsonPlace.isNull(JKEY_MAP_SECONDARY)) && (jsonPlace.getString(JKEY_MAP_SECONDARY).length() > 0)) {
                    mapFile.setSecondaryUrl(jsonPlace.getString(JKEY_MAP_SECONDARY));
                }
            }
        }
    }
}
