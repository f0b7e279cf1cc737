/*
 * Keeps the stored room-event link rows in step with the rooms each event now lists. For each
 * event it loads the existing links and sorts both sides. A single old and a single new room get a
 * direct replace when they differ; otherwise the two sorted lists are merged to find links to
 * create or delete. Each change is recorded in the TimetableUpdates passed in.
 */
package ru.jalvitia.konvent.db.model;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RoomEventDao extends BaseDaoImpl<RoomEvent,Integer> {
	/**
	 * The old link is deleted before the new one is created, and the pair is reported as a single
	 * update.
	 */
	private void replace(Event event, Room room, RoomEvent oldRoomEvent, TimetableUpdates updates) throws SQLException {
		RoomEvent roomEvent = new RoomEvent(room, event);
		delete(oldRoomEvent);
		create(roomEvent);
		updates.add(roomEvent, oldRoomEvent);
	}

	public void updateItems(List<Event> events, TimetableUpdates roomUpdates) {
		for (Event event : events) {
			List<Room> rooms = event.getRooms();
			if (rooms.size() > 1)
				Collections.sort(rooms, Room.SORT_BY_ID);
			try {
				final List<RoomEvent> oldRoomEvents = queryBuilder().where().eq(RoomEvent.EVENT_ID_FIELD_NAME, event.getId()).query();
				// All these links share one event id, so ordering by composite id is ordering by
				// room id.
				if (oldRoomEvents.size() > 1)
					Collections.sort(oldRoomEvents,
							(lhs, rhs) -> lhs.getId() < rhs.getId() ?
									-1 : lhs.getId() == rhs.getId() ? 0 : 1);
				if ((rooms.size() == 1) && (oldRoomEvents.size() == 1)) {
					if (rooms.get(0).id == oldRoomEvents.get(0).room.id) continue;

					replace(event, rooms.get(0), oldRoomEvents.get(0), roomUpdates);
					continue;
				}

				// Example: old rooms [1, 3] and new rooms [2, 3]. Link 1 is deleted because 1 < 2,
				// then link 2 is created because 3 > 2, and room 3 is matched and kept.
				Iterator<Room> roomsIter = rooms.iterator();
				Iterator<RoomEvent> roomEventIter = oldRoomEvents.iterator();

				RoomEvent oldRoomEvent = roomEventIter.hasNext() ? roomEventIter.next() : null;
				Room newRoom = roomsIter.hasNext() ? roomsIter.next() : null;

				// both lists are sorted by room id, so walk them together
				while ((oldRoomEvent != null) || (newRoom != null)) {
					if ((newRoom != null) && ((oldRoomEvent == null) || (oldRoomEvent.room.id >= newRoom.id))) {
						// Reached only when the old room id is at least the new one, so this test
						// means the ids are equal and the link already exists.
						if ((oldRoomEvent != null) && (oldRoomEvent.room.id <= newRoom.id)) {
							oldRoomEvent = roomEventIter.hasNext() ? roomEventIter.next() : null;
							newRoom = roomsIter.hasNext() ? roomsIter.next() : null;
						} else {
							RoomEvent roomEvent = new RoomEvent(newRoom, event);
							create(roomEvent);
							roomUpdates.add(roomEvent, null);
							newRoom = roomsIter.hasNext() ? roomsIter.next() : null;
						}
					} else {
						delete(oldRoomEvent);
						roomUpdates.add(null, oldRoomEvent);
						oldRoomEvent = roomEventIter.hasNext() ? roomEventIter.next() : null;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public RoomEventDao(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, RoomEvent.class);
	}
}
