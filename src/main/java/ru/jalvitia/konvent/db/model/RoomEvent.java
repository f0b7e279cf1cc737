/*
 * Persists the link rows that join a room to an event, with both foreign columns indexed. The row
 * id is derived from the pair of ids, and the id column is written through getId and setId. Two
 * static helpers walk a foreign collection of links with a closeable iterator and collect the
 * events or rooms they point to. Both close the iterator on failure before rethrowing.
 */
package ru.jalvitia.konvent.db.model;

import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RoomEvent {
	public static final String ROOM_ID_FIELD_NAME = "room_id";
	public static final String EVENT_ID_FIELD_NAME = "event_id";

	@DatabaseField(columnName = "id", generatedId = false, id = true, useGetSet = true)
	public long id;

	@DatabaseField(index = true, canBeNull = false, foreign = true, columnName = ROOM_ID_FIELD_NAME)
	public Room room;

	@DatabaseField(index = true, canBeNull = false, foreign = true, columnName = EVENT_ID_FIELD_NAME)
	public Event event;

	public RoomEvent() {
	}

	/**
	 * Events already in the list are skipped, using Event.equals, so an event linked through
	 * several rooms appears once.
	 */
	public static List<Event> getEvents(ForeignCollection<RoomEvent> roomEvents) {
		final List<Event> eventList = new ArrayList<>(roomEvents.size());
		try {
			CloseableIterator<RoomEvent> iterator = roomEvents.closeableIterator();
			try {
				while (iterator.hasNext()) {
					RoomEvent roomEvent = iterator.next();
					if (!eventList.contains(roomEvent.event))
						eventList.add(roomEvent.event);
				}
			} catch (Throwable e) {
				if (iterator != null) {
					try {
						iterator.close();
					} catch (Throwable th) {
					}
				}
				throw e;
			}
			close(iterator);
		} catch (IOException e) {
			Log.e("Konvent", "getRooms: ", e);
		}
		return eventList;
	}

	/**
	 * Unlike getEvents, duplicates are kept and a failure to close reaches the caller as an
	 * IOException.
	 */
	public static List<Room> getRooms(ForeignCollection<RoomEvent> roomEvents) throws IOException {
		final List<Room> roomList = new ArrayList<>(roomEvents.size());
		CloseableIterator<RoomEvent> iterator = roomEvents.closeableIterator();
		try {
			while (iterator.hasNext()) {
				RoomEvent roomEvent = iterator.next();
				roomList.add(roomEvent.room);
			}
		} catch (Throwable e) {
			if (iterator != null) {
				try {
					iterator.close();
				} catch (Throwable th) {
				}
			}
			throw e;
		}
		close(iterator);
		return roomList;
	}

	/**
	 * Closes the iterator, passing a failure on as an IOException.
	 */
	private static void close(CloseableIterator<RoomEvent> iterator) throws IOException {
		try {
			iterator.close();
		} catch (IOException | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	public RoomEvent(Room room, Event event) {
		this.room = room;
		this.event = event;
	}

	public Event getEvent() {
		return event;
	}

	/**
	 * Puts the room id in the upper 32 bits and the event id in the lower ones; room 3 with event
	 * 5 gives (3 << 32) | 5 = 12884901893.
	 */
	public long getId() {
		// TODO check, maybe we would run into problems with negative values
		return ((long) room.id) << 32 | event.id;
	}

	public Room getRoom() {
		return room;
	}

	public void setId(long id) {
		this.id = id;
	}
}
