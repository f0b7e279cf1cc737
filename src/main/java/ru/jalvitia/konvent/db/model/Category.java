/*
 * Category row of a konvent, built from a JSON object with optional tag, color and is_meal fields
 * on top of what KonventItem reads. The color string is turned into an int by dropping its first
 * two characters and left-padding short values with f digits up to eight hex digits. equals and
 * hashCode add color and tag to the KonventItem comparison.
 */
package ru.jalvitia.konvent.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Category")
public class Category extends KonventItem {

    @DatabaseField
    public int color = 0;
    @DatabaseField
    public String tag;
    @DatabaseField
    public boolean isMeal;

    public Category() {
        super();
    }

    public Category(Konvent konvent, JSONObject jsonObject) throws JSONException {
        super(jsonObject, konvent);
        // An empty tag string leaves tag null, the same as a missing one.
        if (!jsonObject.isNull("tag")) {
            String value = jsonObject.getString("tag");
            if (value.length() != 0) {
                this.tag = value;
            }
        }

        if (!jsonObject.isNull("color")) {
            String value = jsonObject.getString("color");
            // Example: the 8-character value 0x00FF00 gives mustBe 2, so the builder holds "ff"
            // followed by "00FF00", which is "ff00FF00"; a 10-character value just loses its first
            // two characters.
            if (value.length() > 0) {
                if (value.length() < 10) {
                    StringBuilder builder = new StringBuilder();
                    int mustBe = 10 - value.length();
                    for (int i = 0; i < mustBe; i++) {
                        builder.append("f");
                    }
                    builder.append(value.substring(2));
                    value = builder.toString();
                } else {
                    value = value.substring(2);
                }
                // Parsing as a long and then casting keeps all 32 bits, so "ffff0000" (4294901760)
                // becomes the negative int -65536.
                this.color = (int) Long.parseLong(value, 16);
            }
        }

        if (!jsonObject.isNull("is_meal")) {
            this.isMeal = jsonObject.getBoolean("is_meal");
        }
    }

    public int getColor() {
        return color;
    }

    public String getTag() {
        return tag;
    }

    public boolean isMeal() {
        return isMeal;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Category)) return false;
        if (!super.equals(o)) return false;

        Category category = (Category) o;

        return color == category.color &&
                (tag != null ? tag.equals(category.tag) : category.tag == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + color;
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        return result;
    }
}
