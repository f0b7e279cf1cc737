/*
 * Orders events and dividers by time: items without a time sort first, earlier times come before
 * later, and on equal times a divider goes before the other item.
 */
package ru.jalvitia.konvent.fragments;

import java.time.LocalDateTime;

import java.util.Comparator;

import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.model.Devider;

public final class LocalDateTimeComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		LocalDateTime t1 = getTime(o1);
		LocalDateTime t2 = getTime(o2);

		// items without a time come first
		if (t1 != t2 && (t1 == null || t2 == null)) return t1 == null ? -1 : 1;

		if (t1 == t2 || t1.equals(t2)) {
			if (o1 instanceof Devider) return -1;
			if (o2 instanceof Devider) return 1;
			return 0;
		} else {
			return t1.isBefore(t2) ? -1 : 1;
		}
	}

	/**
	 * Objects that are neither Event nor Devider get null, so they sort with the timeless items.
	 */
	public LocalDateTime getTime(Object o) {
		LocalDateTime t1 = null;
		if (o instanceof Event) {
			t1 = ((Event) o).getStartTime();
		} else if (o instanceof Devider) {
			t1 = ((Devider) o).time;
		}
		return t1;
	}
}
