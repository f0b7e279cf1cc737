/*
 * Item is the base for persisted entities: a database-generated id, an external id taken from the
 * JSON "id", a deleted flag and a name. Equality and hashing use the external id, deleted flag and
 * name, not the database id. Static helpers look items up by id and drop deleted ones from a list
 * in place.
 */
package ru.jalvitia.konvent.db.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.jalvitia.lib.model.ItemBase;

public class Item extends ItemBase {

    public static final String ID = "id";
    public static final String NAME = "name";

    public static final String KEY_EXTERN_ID = "extern_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_ID = "id";
    public static final String KEY_KONVENT = "konvent_id";
    public static final String KEY_DELETED = "deleted";


    @DatabaseField(columnName = KEY_ID, generatedId = true)
    public int id;
    @DatabaseField(columnName = KEY_EXTERN_ID)
    public int externalId;

    @DatabaseField(columnName = KEY_DELETED)
    public boolean deleted;

    @DatabaseField(columnName = KEY_NAME)
    public String name;

    public Item() {
    }

    /**
     * Calls getId(), which a subclass may override. Returns the first match, or null.
     */
    public static <T extends Item> T findByIdInList(List<T> itemList, int id) {
        for (T item : itemList) {
            if (item.getId() == id) {
                return item;
            }
        }

        return null;
    }

    /**
     * Reads the id field directly. Returns the first match, or null.
     */
    public static <T extends Item> T getById(List<T> list, int id) {
        for (T item : list) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Removes in place and steps i back after each removal, so the element that shifts into slot i
     * is checked too. Example: with [a, b] both deleted, a is removed, i returns to 0, then b is
     * removed.
     */
    public static void removeDeleted(List<? extends Item> list) {
        for (int i = 0; i < list.size(); i++) {
            Item item = list.get(i);
            if (item.deleted) {
                list.remove(i);
                i--;
            }
        }
    }

    /**
     * Key-value data passed with silently reported errors.
     */
    public Map<String, String> collectLogData() {
        Map<String, String> result = new HashMap<>();
        result.put(NAME, name);
        result.put("extId", Integer.toString(externalId));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Item)) return false;

        Item item = (Item) o;

        if (externalId != item.externalId) return false;
        if (deleted != item.deleted) return false;
        return name != null ? name.equals(item.name) : item.name == null;

    }

    @Override
    public int hashCode() {
        int result = externalId;
        result = 31 * result + (deleted ? 1 : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    /**
     * The JSON "id" becomes externalId, not the database id; a missing id or name throws
     * JSONException.
     */
    public Item(JSONObject r) throws JSONException {
        externalId = r.getInt(KEY_ID);
        name = r.getString(KEY_NAME);
    }

    /**
     * Copies the database id from sameItem; subclasses add their own user-set fields.
     */
    public void copyLocalValues(Item sameItem) {
        id = sameItem.id;
    }

    public int getExternalId() {
        return externalId;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getItemId() {
        return id;
    }

    public int getLikes() {
        return 0;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getSpannedName() {
        return getName();
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Compares database ids; null gives false.
     */
    public boolean isSame(Category other) {
        return other != null && id == other.id;
    }

    public boolean sameId(Item other) {
        return other != null && id == other.id;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setId(int dbId) {
        this.id = dbId;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
