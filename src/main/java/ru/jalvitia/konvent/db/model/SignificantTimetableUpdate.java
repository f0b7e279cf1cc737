/*
 * Persists a timestamped group of significant event changes for a konvent. The changes are reached
 * through an ORM foreign collection of the SignificantEventChange rows that point back at this
 * update. firstEventChange reads one entry and closes its iterator. loadAllChanges copies every
 * entry into a plain list.
 */
package ru.jalvitia.konvent.db.model;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.time.LocalDateTime;

import java.util.ArrayList;
import java.util.List;

import ru.jalvitia.konvent.db.LocalDateTimePersister;

@DatabaseTable(tableName = "significantTimetableUpdate")
public class SignificantTimetableUpdate extends KonventItem {
	@DatabaseField(persisterClass = LocalDateTimePersister.class)
	private LocalDateTime updateTime;

	@ForeignCollectionField
	private ForeignCollection<SignificantEventChange> changes;

	public SignificantTimetableUpdate() {
	}

	public SignificantEventChange firstEventChange() {
		// Returns null both when the collection was never set and when it is empty; otherwise only
		// the first row is read before the iterator closes.
		if ((changes != null) && (changes.size() != 0)) {
			final CloseableIterator<SignificantEventChange> iterator = changes.closeableIterator();
			final SignificantEventChange next = iterator.next();
			iterator.closeQuietly();
			return next;
		} else return null;
	}

	/**
	 * Requires changes to be set; unlike firstEventChange there is no null check here.
	 */
	public List<SignificantEventChange> loadAllChanges() {
		final ArrayList<SignificantEventChange> eventChanges;
		eventChanges = new ArrayList<>(changes.size());
		final CloseableIterator<SignificantEventChange> iterator = changes.closeableIterator();
		while (iterator.hasNext())
			eventChanges.add(iterator.next());
		return eventChanges;
	}

	public SignificantTimetableUpdate(Konvent konvent, LocalDateTime updatedAt) {
		this.konvent = konvent;
		this.updateTime = updatedAt;
	}

	public ForeignCollection<SignificantEventChange> getChanges() {
		return changes;
	}

	public LocalDateTime getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(LocalDateTime updateTime) {
		this.updateTime = updateTime;
	}
}
