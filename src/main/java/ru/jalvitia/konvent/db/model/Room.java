/*
 * Persists a room that belongs to a place through the place_id foreign key, and builds display
 * names that include the place. populate swaps each room's place for the matching object from a
 * loaded list, using the id the current place object carries. A name that already starts with the
 * place name followed by ", " is shown unchanged. Any other name gets the place name appended, and
 * the spanned variant bolds the room part.
 */
package ru.jalvitia.konvent.db.model;

import static android.graphics.Typeface.BOLD;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.j256.ormlite.field.DatabaseField;

import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Room extends KonventItem {
    private static final String KEY_PLACE_ID = "place_id";
    public static final Comparator<Room> SORT_BY_ID = (lhs, rhs) -> lhs.id == rhs.id ?
            0 : lhs.id < rhs.id ? -1 : 1;

    @DatabaseField(useGetSet = false, foreign = true, canBeNull = false, columnName = KEY_PLACE_ID)
    public Place place;

    public Room() {
    }

    /**
     * Each room's place must already be non-null, since its id is read to choose the replacement.
     */
    public static void populate(List<Room> rooms, List<Place> places) {
        for (Room room : rooms) {
            room.place = Item.getById(places, room.place.id);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Room)) return false;
        if (!super.equals(o)) return false;

        Room room = (Room) o;

        // Places are compared by id only, through sameId, not by their other fields.
        return place.sameId(room.place);
    }

    @Override
    public CharSequence getName() {
        // Example with place "Hall": the name "Hall, A" is returned as is, "A" becomes "A, Hall",
        // and a null name gives just "Hall".
        if ((name != null) && name.startsWith(place.name + ", ")) {
            return name;
        } else {
            return name != null? name + ", " + place.name : place.name;
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + place.hashCode();
        return result;
    }

    public Room(Konvent konvent, JSONObject jsonOrg, Place place) throws JSONException {
        super(jsonOrg, konvent);
        this.place = place;
    }

    @Override
    public SpannableStringBuilder getSpannedName() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if ((name != null) && name.startsWith(place.name + ", ")) {
            builder.append(name);
            // Skips the place name and the two-character ", " separator; for "Hall, A" start is 4
            // + 2 = 6, so only "A" is bold.
            int start = place.name.length() + 2;
            builder.setSpan(new StyleSpan(BOLD), start, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            if (name != null) {
                builder.append(name);
                builder.setSpan(new StyleSpan(BOLD), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // The separator is added only after a real name, so a null name yields the bare place
            // name without bold.
            if (name != null) builder.append(", ");
            if (place != null) {
                builder.append(place.name);
            }
        }
        return builder;
    }
    public Place getPlace() {
        return place;
    }
    public void setPlace(Place place) {
        this.place = place;
    }
}
