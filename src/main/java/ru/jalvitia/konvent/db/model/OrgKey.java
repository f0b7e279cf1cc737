package ru.jalvitia.konvent.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An organiser key with the user's comment. The keys are sent with the convent list request, and
 * a deleted key stays in the table until it is saved again.
 */
@DatabaseTable
public class OrgKey implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String key;
    @DatabaseField
    private String comment;
    @DatabaseField
    private boolean deleted;

    public OrgKey() {
        // for ORMLite
    }

    public OrgKey(int id, String key, String comment) {
        this.id = id;
        this.key = key;
        this.comment = comment;
    }

    public int getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
