/*
 * Builds and persists records of timetable changes worth reporting for events whose isiVisit is
 * true. fromUpdates turns a TimetableUpdates into such records, and returns none when the updates
 * belong to the konvent's creation. Event updates yield a record only for a known old version
 * whose times, rooms or deleted flags differ. Each room-link addition or removal yields a record
 * holding just the old and new room ids. Changes classifies what differs between two event
 * versions, and the constructors copy only the changed values, leaving null or 0 otherwise. Each
 * record can point to the SignificantTimetableUpdate that groups it.
 */
package ru.jalvitia.konvent.db.model;

import android.util.SparseArray;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.time.LocalDateTime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.jalvitia.konvent.db.ItemUpdate;
import ru.jalvitia.konvent.db.LocalDateTimePersister;

@DatabaseTable(tableName = "significantChanges")
public class SignificantEventChange implements Serializable {
	private static final String KEY_UPDATE = "update";

	@DatabaseField(columnName = "id", generatedId = true)
	public int id;

	/**
	 * Foreign key to the grouping update, which reads these rows back through its foreign
	 * collection.
	 */
	@DatabaseField(index = true, foreign = true, columnName = KEY_UPDATE)
	public SignificantTimetableUpdate update;

	@DatabaseField
	public final int eventId;

	/**
	 * Zero means no room was recorded for the old side, and the same holds for newRoomId.
	 */
	@DatabaseField
	public final int oldRoomId;

	@DatabaseField(persisterClass = LocalDateTimePersister.class)
	public final LocalDateTime oldEnd;

	@DatabaseField(persisterClass = LocalDateTimePersister.class)
	public final LocalDateTime oldStart;

	@DatabaseField
	public final int newRoomId;

	@DatabaseField
	public final boolean deleted;

	@DatabaseField
	public final boolean reappeared;

	@DatabaseField(columnName = "konvent_id")
	public final int konventId;

	/**
	 * Fields are final, so this no-argument form fills them with zeros and nulls for the ORM to
	 * overwrite when it loads a row.
	 */
	public SignificantEventChange() {
		eventId = 0;
		oldRoomId = 0;
		oldEnd = null;
		oldStart = null;
		newRoomId = 0;
		deleted = reappeared = false;
		konventId = 0;
	}

	public static List<SignificantEventChange> fromUpdates(int konventId, TimetableUpdates updates) {
		final ArrayList<SignificantEventChange> eventChanges = new ArrayList<>();
		if (updates.isAtKonventCreate()) return eventChanges;
		final SparseArray<ItemUpdate<Event>> eventsUpdate = updates.getEvents();
		if (eventsUpdate != null) {
			for (int i = 0; i < eventsUpdate.size(); i++) {
				final ItemUpdate<Event> update = eventsUpdate.valueAt(i);
				final Event newItem = update.getItem();
				final Event oldItem = update.getOldItem();
				if (!newItem.isiVisit()) continue;
				// An event with no old version is newly added and is not reported as a change.
				if (oldItem == null) continue;
				if (!isSignificantlyChanged(oldItem, newItem)) continue;
				eventChanges.add(new SignificantEventChange(oldItem, newItem, new Changes(oldItem, newItem)));
			}
		}
		final List<ItemUpdate<RoomEvent>> roomEventsUpdate = updates.getRoomEvents();
		if (roomEventsUpdate != null) {
			for (ItemUpdate<RoomEvent> update : roomEventsUpdate) {
				final Event event;
				if (update.getItem() != null) {
					event = update.getItem().event;
				} else if (update.getOldItem() != null) {
					event = update.getOldItem().event;
				} else continue;
				if (!event.isiVisit()) continue;
				// Link records are added even for events already reported above, so one event can
				// yield several records.
				eventChanges.add(new SignificantEventChange(konventId, update.getOldItem(), update.getItem()));
			}
		}
		return eventChanges;
	}

	public SignificantTimetableUpdate getUpdate() {
		return update;
	}

	public void setUpdate(SignificantTimetableUpdate update) {
		this.update = update;
	}

	/**
	 * True when the start or end time differs, the rooms differ, or either version is deleted,
	 * including when both are.
	 */
	private static boolean isSignificantlyChanged(Event oldEvent, Event newEvent) {
		return !((oldEvent.getStartTime().equals(newEvent.getStartTime())) &&
				(oldEvent.getEndTime().equals(newEvent.getEndTime())) &&
				(oldEvent.areRoomsSame(newEvent.getRooms())) &&
				(!newEvent.deleted) &&
				(!oldEvent.deleted));
	}

	public SignificantEventChange(Event oldEvent, Event newEvent, Changes eventChanges) {
		this.eventId = newEvent.id;
		this.konventId = newEvent.getKonvent().id;
		this.oldStart = eventChanges.startChanged ? oldEvent.getStartTime() : null;
		this.oldEnd = eventChanges.endChanged ? oldEvent.getEndTime() : null;
		// Room ids are kept only for a one-room-to-one-room move; other room changes leave both
		// ids at 0.
		this.oldRoomId = eventChanges.roomChanged ? oldEvent.getRooms().get(0).id : 0;
		this.newRoomId = eventChanges.roomChanged ? newEvent.getRooms().get(0).id : 0;
		this.deleted = newEvent.deleted;
		// reappeared is true when the old version was deleted, whatever the new version's state.
		this.reappeared = oldEvent.deleted;
	}

	public SignificantEventChange(Event oldEvent, Event newEvent, Changes eventChanges, Room oldEventRoom, Room newEventRoom) {
		this.eventId = newEvent.id;
		this.konventId = newEvent.getKonvent().id;
		this.oldStart = eventChanges.startChanged ? oldEvent.getStartTime() : null;
		this.oldEnd = eventChanges.endChanged ? oldEvent.getEndTime() : null;
		// Room ids come from the rooms passed in, with 0 for a null room, rather than from the
		// events.
		this.oldRoomId = oldEventRoom == null ? 0 : oldEventRoom.id;
		this.newRoomId = newEventRoom == null ? 0 : newEventRoom.id;
		this.deleted = newEvent.deleted;
		this.reappeared = oldEvent.deleted;
	}

	public SignificantEventChange(int konventId, RoomEvent oldRoomEvent, RoomEvent newRoomEvent) {
		// The old link is preferred when both sides are present, since they share one event.
		this.eventId = (oldRoomEvent != null ? oldRoomEvent.event : newRoomEvent.event).id;
		this.konventId = konventId;
		this.oldStart = null;
		this.oldEnd = null;
		this.oldRoomId = oldRoomEvent == null ? 0 : oldRoomEvent.room.id;
		this.newRoomId = newRoomEvent == null ? 0 : newRoomEvent.room.id;
		this.deleted = this.reappeared = false;
	}

	public static class Changes {
		public boolean startChanged;
		public boolean endChanged;
		public boolean roomChanged;
		public boolean roomsChanged;
		public boolean deleteChanged;

		/**
		 * The room checks are exclusive: roomChanged covers a move between single rooms, and
		 * roomsChanged any other room difference, such as one room becoming two.
		 */
		public Changes(Event oldEvent, Event newEvent) {
			this.startChanged = !oldEvent.getStartTime().equals(newEvent.getStartTime());
			this.endChanged = !oldEvent.getEndTime().equals(newEvent.getEndTime());
			this.deleteChanged = newEvent.deleted != oldEvent.deleted;
			if (oldEvent.areRoomsSame(newEvent.getRooms())) {
				this.roomsChanged = false;
				this.roomChanged = false;
			} else if ((oldEvent.getRooms().size() == 1) && (newEvent.getRooms().size() == 1)) {
				this.roomChanged = true;
				this.roomsChanged = false;
			} else {
				this.roomChanged = false;
				this.roomsChanged = true;
			}
		}
	}
}
