/*
 * List divider keyed by exactly one of a time, room, category or free text, each set by its own
 * constructor.
 */
package ru.jalvitia.konvent.model;

import androidx.annotation.Nullable;

import java.time.LocalDateTime;

import ru.jalvitia.konvent.db.model.Category;
import ru.jalvitia.konvent.db.model.Room;

public final class Devider {

	public LocalDateTime time;
	public Room room;
	public Category category;
	public CharSequence text;

	@Override
	public String toString() {
		// Prints the first non-null key among time, room and category; a text-only divider falls
		// through and prints all three as null.
		if (time != null) {
			return "Devider{ " + time.toString() + " }";
		} else if (room != null) {
			return "Devider{ " + room.toString() + " }";
		} else if (category != null) {
			return "Devider{ " + category.toString() + " }";
		}
		return "Devider{" +
				"time=" + time +
				", room=" + room +
				", category=" + category +
				'}';
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// Equality compares only time, room and category, so text plays no part.
		if (this == obj) return true;
		if (!(obj instanceof Devider)) return false;

		Devider devider = (Devider) obj;
		if (time != null ? !time.equals(devider.time) : devider.time != null) return false;
		if (room != null ? !room.equals(devider.room) : devider.room != null) return false;
		return category != null ? category.equals(devider.category) : devider.category == null;
	}

	public Devider(LocalDateTime time) {
		this.time = time;
	}

	public Devider(Room room) {
		this.room = room;
	}

	public Devider(Category category) {
		this.category = category;
	}

	public Devider(CharSequence text) {
		this.text = text;
	}
}
