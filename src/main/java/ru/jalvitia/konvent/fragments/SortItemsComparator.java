package ru.jalvitia.konvent.fragments;

import java.util.Comparator;
import java.util.List;

import ru.jalvitia.konvent.db.model.Category;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.KonventItem;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.db.model.RoomEvent;
import ru.jalvitia.konvent.model.Devider;

/**
 * Groups items by room or category in the order of sortItems; inside a group the divider comes
 * first, then events by start time, those without one first.
 */
public final class SortItemsComparator implements Comparator {
	public int order;
	public List sortItems;

	public SortItemsComparator(int order, List sortItems) {
		this.order = order;
		this.sortItems = sortItems;
	}

	@Override
	public int compare(Object o1, Object o2) {
		// order 3 groups by category, anything else by room
		KonventItem k1 = (order == 3) ? getCategory(o1) : getRoom(o1);
		KonventItem k2 = (order == 3) ? getCategory(o2) : getRoom(o2);

		// Keys are compared by identity, not equals.
		if (k1 == k2) {
			if (o1 instanceof Devider) return -1;
			if (o2 instanceof Devider) return 1;

			if ((o1 instanceof Event) && (o2 instanceof Event)) {
				Event e1 = (Event) o1;
				Event e2 = (Event) o2;
				return new LocalDateTimeComparator().compare(e1, e2);
			}

			return 0;
		} else {
			// A key not in sortItems, including null, has index -1 and sorts before every listed
			// group.
			return sortItems.indexOf(k1) - sortItems.indexOf(k2);
		}
	}

	public Category getCategory(Object o) {
		if (o instanceof Event) return ((Event) o).getCategory();
		if (o instanceof Devider) return ((Devider) o).category;
		return null;
	}

	public Room getRoom(Object o) {
		if (o instanceof Event) {
			Event e = (Event) o;
			final List rooms = e.getRooms();
			// An event with no rooms falls into the null group; one with several rooms is grouped
			// by its first room.
			if (rooms.size() == 0) return null;

			return (Room) rooms.get(0);
		}
		if (o instanceof Devider) return ((Devider) o).room;
		if (o instanceof RoomEvent) return ((RoomEvent) o).getRoom();
		return null;
	}
}
