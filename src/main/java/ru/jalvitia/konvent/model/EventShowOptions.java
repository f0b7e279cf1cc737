/*
 * Immutable set of event-list options: visibility flags, sort order, category ids and full-text
 * words. The set methods return this when the value is unchanged and a new copy otherwise. Options
 * travel between components as a Parcelable. filterEvents applies the past, today, selected and
 * category flags to an event list; order, allConflicts and fts are carried but not used there.
 */
package ru.jalvitia.konvent.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.time.LocalDateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.util.IntEnums;

public class EventShowOptions extends Request implements Cloneable, IEventsFilter {

	public EventShowOptions(boolean _onlySelected, boolean _onlyToday, boolean _showPast) {
		// Defaults: order 1, allConflicts off, and no category or text filter.
		this(_onlySelected, _showPast, 1, _onlyToday, false, null, null, null);
	}

	public EventShowOptions(
			boolean onlySelected,
			boolean showPast,
			int order,
			boolean onlyToday,
			boolean allLocations,
			@Nullable int[] typeIds,
			@Nullable String[] fts,
			@Nullable Pattern[] ftsPatterns
	) {
		this.onlySelected = onlySelected;
		this.showPast = showPast;
		this.order = order;
		this.onlyToday = onlyToday;
		this.categoryIds = typeIds;
		// The allLocations argument is stored as allConflicts.
		allConflicts = allLocations;
		this.fts = fts;
		this.ftsPatterns = ftsPatterns;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Wraps the checked exception in a RuntimeException.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public EventShowOptions(Parcel in) {
		// Field order must match writeToParcel exactly: three flags, the order byte, allConflicts,
		// then a count and an array for categoryIds and again for fts.
		super(in);
		onlySelected = in.readByte() != 0;
		showPast = in.readByte() != 0;
		onlyToday = in.readByte() != 0;
		// order is written as its IntEnums ordinal in one byte and restored by indexing
		// IntEnums.values(3).
		order = IntEnums.values(3)[in.readByte()];
		allConflicts = in.readByte() != 0;
		int typeIdCount = in.readInt();
		// A zero count means null, so an empty array that is written out comes back as null.
		if (typeIdCount == 0) {
			categoryIds = null;
		} else {
			categoryIds = new int[typeIdCount];
			in.readIntArray(categoryIds);
		}
		int ftsCount = in.readInt();
		if (ftsCount == 0) {
			fts = null;
		} else {
			fts = new String[ftsCount];
			in.readStringArray(fts);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(@NonNull Parcel dest, int flags) {
		// ftsPatterns is not written; the restored copy rebuilds it lazily through getFtsPatterns.
		dest.writeByte((byte) (onlySelected ? 1 : 0));
		dest.writeByte((byte) (showPast ? 1 : 0));
		dest.writeByte((byte) (onlyToday ? 1 : 0));
		dest.writeByte((byte) IntEnums.ordinal(order));
		dest.writeByte((byte) (allConflicts ? 1 : 0));
		dest.writeInt(categoryIds == null ? 0 : categoryIds.length);
		if (categoryIds != null) {
			dest.writeIntArray(categoryIds);
		}
		dest.writeInt(fts == null ? 0 : fts.length);
		if (fts != null) {
			dest.writeStringArray(fts);
		}
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public EventShowOptions createFromParcel(Parcel in) {
			return new EventShowOptions(in);
		}

		@Override
		public EventShowOptions[] newArray(int size) {
			return new EventShowOptions[size];
		}
	};

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares and leaves out the derived ftsPatterns;
		// arrays are hashed by content.
		int result = onlySelected ? 1 : 0;
		result = 31 * result + (showPast ? 1 : 0);
		result = 31 * result + IntEnums.ordinal(order);
		result = 31 * result + (onlyToday ? 1 : 0);
		result = 31 * result + Arrays.hashCode(categoryIds);
		result = 31 * result + (allConflicts ? 1 : 0);
		result = 31 * result + Arrays.hashCode(fts);
		return result;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof EventShowOptions)) return false;

		EventShowOptions that = (EventShowOptions) obj;
		return onlySelected == that.onlySelected &&
				showPast == that.showPast &&
				onlyToday == that.onlyToday &&
				allConflicts == that.allConflicts &&
				order == that.order &&
				Arrays.equals(categoryIds, that.categoryIds) &&
				Arrays.equals(fts, that.fts);
	}

	public EventShowOptions setAllConflicts(boolean _allConflicts) {
		if (allConflicts == _allConflicts) return this;
		return new EventShowOptions(onlySelected, showPast, order, onlyToday, _allConflicts, categoryIds, fts, ftsPatterns);
	}

	public EventShowOptions setFts(String _fts) {
		// Null or empty text clears the search, and if the search is already clear this instance
		// is returned.
		if ((_fts == null || _fts.length() == 0) && fts == null) return this;
		return _fts == null || _fts.length() == 0
				? new EventShowOptions(onlySelected, showPast, order, onlyToday, allConflicts, categoryIds, null, null)
				: new EventShowOptions(onlySelected, showPast, order, onlyToday, allConflicts, categoryIds, _fts.split("\\s"), null);
	}

	public EventShowOptions setOrder(int _order) {
		if (order == _order) return this;
		return new EventShowOptions(onlySelected, showPast, _order, onlyToday, allConflicts, categoryIds, fts, ftsPatterns);
	}

	public final boolean onlySelected;
	public final boolean showPast;
	public final boolean onlyToday;
	public final int order;
	public final boolean allConflicts;
	public final int[] categoryIds;
	public final String[] fts;
	/**
	 * Transient cache derived from fts, left out of equality and not parceled.
	 */
	public transient Pattern[] ftsPatterns;

	/**
	 * Built once per instance as lower-cased word-start matches of the literal text, e.g. "Ork"
	 * becomes \bork. Returns null when fts is null.
	 */
	public Pattern[] getFtsPatterns() {
		if (fts != null && ftsPatterns == null) {
			ftsPatterns = new Pattern[fts.length];
			for (int i = 0; i < ftsPatterns.length; i++) {
				ftsPatterns[i] = Pattern.compile("\\b" + Pattern.quote(fts[i].toLowerCase()));
			}
		}
		return ftsPatterns;
	}

	@Override
	public List<Event> filterEvents(List<Event> events) {
		// When every filter is off (showPast true, the others false or null), the list is copied
		// without any checks.
		if (!showPast || onlySelected || categoryIds != null || onlyToday) {
			LocalDateTime now = LocalDateTime.now();
			ArrayList<Event> filteredEvents = new ArrayList<>();
			for (int i = 0; i < events.size(); i++) {
				Event event = events.get(i);
				// An event is kept if it has not ended before now unless showPast is set, starts
				// today when onlyToday is set, and has isiVisit true when onlySelected is set. For
				// example, with showPast false, an event ending at 10:00 is dropped at 11:00.
				boolean check = (showPast || !event.getEndTime().isBefore(now))
						&& (!onlyToday || event.isStartsAtDate(now))
						&& (!onlySelected || event.isiVisit());
				// The category check runs only for events that passed and have a category, so an
				// event without a category is kept.
				if (check && categoryIds != null && event.getCategory() != null) {
					int categoryId = event.getCategory().getId();
					boolean found = false;
					for (int id : categoryIds) {
						if (id == categoryId) {
							found = true;
							break;
						}
					}
					check = found;
				}
				if (check) {
					filteredEvents.add(event);
				}
			}
			return filteredEvents;
		} else {
			return new ArrayList<>(events);
		}
	}

}
