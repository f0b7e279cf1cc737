/*
 * Event is a persisted schedule entry, built from one JSON record or loaded through ORMLite. It
 * holds start and end times, rooms, a category and the user's own choices: leading, going, rating,
 * note and wishes. Rooms come lazily from the roomEvents foreign collection and are cached, sorted
 * by id. Conflicts and possible conflicts are in-memory lists that callers fill with addConflict
 * and addPossibleConflict; canIGo, canILead and the filter methods then read them. Static helpers
 * turn dates into relative-day words or "dd MMMM" text, and populate rebinds categories and rooms
 * to shared instances.
 */
package ru.jalvitia.konvent.db.model;

import android.text.SpannableStringBuilder;
import android.util.Log;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.jalvitia.konvent.db.LocalDateTimePersister;
import ru.jalvitia.konvent.model.DateUtil;
import ru.jalvitia.konvent.util.Util;

@DatabaseTable(tableName = Event.TABLE_NAME)
public class Event extends KonventItem {

    public static final String TABLE_NAME = "event";
    public static final String NOTE_ID_FIELD_NAME = "note_id";

    /**
     * Public column names for the user's per-event choices, used by the field annotations below.
     */
    public static final String KEY_I_LEAD = "iLead";
    public static final String KEY_I_SHALL_GO = "iShallGo";
    public static final String KEY_EXPECT_NOTIFY = "expecting_to_notify";
    public static final String KEY_RATING = "rating";


    /**
     * JSON keys read by the parsing constructor; the category tag is read from the "color" key.
     */
    private static final String DESCRIPTION = "description";
    private static final String CATEGORY = "color";

    private static final String TIME_START = "timestart";
    private static final String TIME_END = "timeend";

    private static final String KEY_DATE = "date";
    private static final String KEY_CATEGORY_ID = "category_id";
    private static final String KEY_ROOM_ID = "room_id";

    private static final String DAY = "day";
    private static final String AUTHOR = "author";
    private static final String TARGET = "target";

    /**
     * Same string as the author column name, so the JSON key and the column key match.
     */
    public static final String KEY_AUTHOR = Event.AUTHOR;
    public static final String KEY_DESCRIPTION = Event.DESCRIPTION;


    @DatabaseField(columnName = KEY_I_LEAD, index = true)
    public boolean iLead;

    @DatabaseField(columnName = KEY_I_SHALL_GO, index = true)
    public boolean iShallGo;

    /**
     * Plain long, so it is 0 until setCalendarEventId or copyLocalValues sets it.
     */
    @DatabaseField
    public long calendarEventId;

    /**
     * Boxed Boolean, so null is a third state distinct from false; equals and hashCode handle null
     * explicitly.
     */
    @DatabaseField(columnName = KEY_EXPECT_NOTIFY)
    private Boolean expectingToNotify;

    @DatabaseField(columnName = KEY_RATING)
    private byte rating;

    /**
     * Filled by ORMLite when the event is loaded; getRooms derives the rooms list from it.
     */
    @ForeignCollectionField
    private ForeignCollection<RoomEvent> roomEvents;
    @DatabaseField(canBeNull = true, foreign = true, index = true, columnName = NOTE_ID_FIELD_NAME)
    private EventNote note;
    /**
     * copyLocalValues replaces this only with a non-null value.
     */
    @DatabaseField
    private String wishes;

    /**
     * Not annotated, so these lists are never stored; they exist only for this in-memory object
     * and start empty after each load.
     */
    private final List<Event> conflicts = new ArrayList<>();
    private final List<Event> possibleConflicts = new ArrayList<>();
    /**
     * Null after a database load until getRooms fills it; set directly by the parsing constructor
     * and setRooms.
     */
    private List<Room> rooms = null;

    @DatabaseField(canBeNull = true, foreign = true, columnName = KEY_CATEGORY_ID)
    public Category category;

    /**
     * Wall-clock time with no zone; getStartInstant and getEndInstant read it in the konvent's
     * time zone.
     */
    @DatabaseField(index = true, persisterClass = LocalDateTimePersister.class)
    private LocalDateTime startDateTime;
    @DatabaseField(index = true, persisterClass = LocalDateTimePersister.class)
    private LocalDateTime endDateTime;

    @DatabaseField(columnName = AUTHOR)
    public String author;

    @DatabaseField
    public String target;

    @DatabaseField(columnName = DESCRIPTION)
    public String description;

    /**
     * No-arg constructor used by ORMLite when it builds rows.
     */
    public Event() {
    }

    /**
     * The rooms list starts with just the given room, and addRoom can add more later. When "date"
     * is present, the start and end time keys must be present too, or getString throws
     * JSONException.
     */
    public Event(Konvent konvent, JSONObject r, Room room, TimeTable timeTable) throws JSONException, ParseException {
        super(r, konvent);
        rooms = new ArrayList<>();
        rooms.add(room);
        if (!r.isNull(CATEGORY)) {
            category = timeTable.getCategoryByTag(r.getString(CATEGORY));
        }
        if (!r.isNull(KEY_DATE)) {
            String dateStr = r.getString(KEY_DATE);
            String startTimeStr = r.getString(TIME_START);
            String endTimeStr = r.getString(TIME_END);
            LocalDate date = LocalDate.parse(dateStr, DateUtil.dateFormatter);
            LocalTime startTime = LocalTime.parse(startTimeStr, DateUtil.timeFormatter);
            LocalTime endTime = LocalTime.parse(endTimeStr, DateUtil.timeFormatter);

            // For example, a start of 22:00 and an end of 02:00 put the end on the day after the
            // date.
            startDateTime = LocalDateTime.of(date, startTime);
            // an end time earlier than the start time means the event ends on the next day
            if (endTime.isBefore(startTime)) {
                date = date.plus(1, ChronoUnit.DAYS);
            }
            endDateTime = LocalDateTime.of(date, endTime);
        }

        if (!r.isNull(AUTHOR)) {
            author = r.getString(AUTHOR);
        }
        if (!r.isNull(TARGET)) {
            target = r.getString(TARGET);
        }
        if (!r.isNull(DESCRIPTION)) {
            description = r.getString(DESCRIPTION);
        }
    }

    public static String getDateStr(LocalDateTime date) {
        // The offset is the number of days from today by the device clock. For example, the day
        // after today gives 1, which is the "tomorrow" word.
        return Event.getDateStr((int) ChronoUnit.DAYS.between(LocalDate.now(), date.toLocalDate()), date);
    }

    /**
     * Converts the instant into the given zone, then labels it relative to today in that zone.
     */
    public static String getDateStr(Instant instant, ZoneId zone) {
        return getDateStr(ZonedDateTime.ofInstant(instant, zone));
    }

    public static String getDateStr(ZonedDateTime zonedDate) {
        // Today is taken in the zoned date's own zone, not the device default.
        return getDateStr((int) ChronoUnit.DAYS.between(Instant.now().atZone(zonedDate.getZone()).toLocalDate(), zonedDate.toLocalDate()), zonedDate);
    }

    /**
     * Built with ofPattern, so the month name follows the default locale.
     */
    public static final DateTimeFormatter dateFormat2 = DateTimeFormatter.ofPattern("dd MMMM");

    /**
     * Day and month name followed by the time from DateUtil.timeFormatter.
     */
    public static String getDateTimeStr(LocalDateTime date) {
        return dateFormat2.format(date) + " " + DateUtil.timeFormatter.format(date);
    }

    public static String getTimeStr(LocalDateTime date) {
        return DateUtil.timeFormatter.format(date);
    }

    // dayOffset: -1 = yesterday, 0 = today, 1 = tomorrow
    public static String getDateStr(int dayOffset, TemporalAccessor date) {
        // Offsets -2 to 2 return a word. Any other offset falls through to dateFormat2; for
        // example, 3 days ahead gives the day and month.
        switch (dayOffset) {
            case -2:
                return "позавчера";
            case -1:
                return "вчера";
            case 0:
                return "сегодня";
            case 1:
                return "завтра";
            case 2:
                return "послезавтра";
        }
        return dateFormat2.format(date);
    }

    public void addConflict(Event conflictEvent) {
        // contains uses equals, which compares data fields, so two distinct objects with equal
        // data count as one.
        if (!conflicts.contains(conflictEvent)) {
            conflicts.add(conflictEvent);
        }
    }

    public void addPossibleConflict(Event conflictEvent) {
        if (!possibleConflicts.contains(conflictEvent)) {
            possibleConflicts.add(conflictEvent);
        }
    }

    public void addRoom(Room room) {
        // Loads the rooms first, so stored rooms are kept and not replaced by a list holding only
        // the new one.
        if (rooms == null) {
            getRooms();
        }
        if (!rooms.contains(room)) {
            rooms.add(room);
        }
        // Keeps the list sorted by id, which areRoomsSame relies on for its positional comparison.
        if (rooms.size() > 1) {
            Collections.sort(rooms, Room.SORT_BY_ID);
        }
    }

    /**
     * Compares position by position by id, so the argument must be sorted by Room.SORT_BY_ID the
     * same way to match; lists of different length never match.
     */
    public boolean areRoomsSame(List<Room> rooms) {
        if (this.rooms == null) {
            getRooms();
        }
        if (this.rooms.size() != rooms.size()) {
            return false;
        }

        for (int i = 0; i < this.rooms.size(); i++) {
            if (this.rooms.get(i).id != rooms.get(i).id) {
                return false;
            }
        }

        return true;
    }

    public boolean canIGo() {
        for (Event e : possibleConflicts) {
            if (e.iLead &&
                    e.startDateTime.compareTo(startDateTime) <= 0 &&
                    e.endDateTime.compareTo(endDateTime) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike canIGo, any led possible conflict blocks leading, however small the overlap.
     */
    public boolean canILead() {
        for (Event e : possibleConflicts) {
            if (e.iLead) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void copyLocalValues(Item sameItem) {
        // The base class copies the database id.
        super.copyLocalValues(sameItem);
        if (sameItem instanceof Event) {
            Event event = (Event) sameItem;
            iShallGo = event.iShallGo;
            iLead = event.iLead;
            calendarEventId = event.calendarEventId;
            expectingToNotify = event.expectingToNotify;
            rating = event.rating;
            note = event.note;
            // A null value in sameItem leaves the current wishes as they are.
            String newWishes = event.wishes;
            if (newWishes != null) {
                wishes = newWishes;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Event)) return false;
        if (!super.equals(o)) return false;

        Event event = (Event) o;

        if (iShallGo != event.iShallGo) return false;
        if (iLead != event.iLead) return false;
        if (calendarEventId != event.calendarEventId) return false;
        if (rating != event.rating) return false;
        if (category != null ? !category.isSame(event.category) : event.category != null) return false;
        if (author != null ? !author.equals(event.author) : event.author != null) return false;
        if (target != null ? !target.equals(event.target) : event.target != null) return false;
        if (description != null ? !description.equals(event.description) : event.description != null)
            return false;
        if (startDateTime != null ? !startDateTime.equals(event.startDateTime) : event.startDateTime != null)
            return false;
        if (endDateTime != null ? !endDateTime.equals(event.endDateTime) : event.endDateTime != null)
            return false;
        return expectingToNotify != null ? expectingToNotify.equals(event.expectingToNotify) : event.expectingToNotify == null;
    }

    public List<Event> getConflicts() {
        // Returns the live list, so changes by the caller alter this event's state.
        return conflicts;
    }

    /**
     * Relative to today on the device clock; see getDayEnd(ZoneId) for a chosen zone.
     */
    public String getDayEnd() {
        return getDateStr(endDateTime);
    }

    public String getDayStart() {
        return getDateStr(startDateTime);
    }

    /**
     * Same test as canILead: it returns every led possible conflict.
     */
    public List<Event> getEventsPreventingFromLeading() {
        List<Event> result = new ArrayList<>();
        for (Event e : possibleConflicts) {
            if (e.iLead) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Same full-cover test as canIGo.
     */
    public List<Event> getEventsPreventingFromVisiting() {
        List<Event> result = new ArrayList<>();
        for (Event e : possibleConflicts) {
            if (e.iLead &&
                    e.startDateTime.compareTo(startDateTime) <= 0 &&
                    e.endDateTime.compareTo(endDateTime) >= 0) {
                result.add(e);
            }
        }
        return result;
    }

    public List<Event> getPossibleConflicts(boolean alwaysAll) {
        // Returns the live list when everything is wanted or the list is empty; otherwise it
        // returns a new list.
        if (alwaysAll || possibleConflicts.size() == 0) {
            return possibleConflicts;
        }

        LocalDateTime now = LocalDateTime.now();
        List<Event> result = new ArrayList<>();
        for (Event e : possibleConflicts) {
            // Keeps only events that end after now on the device clock. An event ending exactly
            // now is dropped.
            if (e.endDateTime.isAfter(now)) {
                result.add(e);
            }
        }
        return result;
    }

    public List<RoomEvent> getRoomEvents() {
        // Reads the rooms field directly, so the rooms must already be set by the constructor,
        // setRooms or an earlier getRooms call.
        ArrayList<RoomEvent> result = new ArrayList<>(rooms.size());
        for (Room r : rooms) {
            result.add(new RoomEvent(r, this));
        }
        return result;
    }

    public String getRoomNames() {
        List<Room> rooms = getRooms();
        // An empty list is reported through handleSilentException and shown as a placeholder.
        if (rooms.size() == 0) {
            Util.handleSilentException(new ArrayIndexOutOfBoundsException("event's rooms size = 0"), collectLogData(), 100);
            return "No room";
        }
        if (rooms.size() == 1) {
            return rooms.get(0).getName().toString();
        }

        // Two or more names are joined with ", " in id order.
        StringBuilder sb = new StringBuilder(rooms.get(0).getName());
        for (int i = 1; i < rooms.size(); i++) {
            sb.append(", ");
            sb.append(rooms.get(i).getName());
        }

        return sb.toString();
    }

    public List<Room> getRooms() {
        // Double-checked lazy load under the event's lock. An empty list counts as not loaded, so
        // later calls try again.
        if (rooms == null || rooms.size() == 0) {
            synchronized (this) {
                if (rooms == null || rooms.size() == 0) {
                    try {
                        rooms = RoomEvent.getRooms(roomEvents);
                    } catch (IOException e) {
                        Log.e("FirebaseCrashlytics", "getRooms: ", e);
                        Util.handleSilentException(e, collectLogData(), 100);
                        rooms = new ArrayList<>();
                    }
                    if (rooms.size() > 1) {
                        Collections.sort(rooms, Room.SORT_BY_ID);
                    }
                }
            }
        }

        return rooms;
    }

    /**
     * Same as getRoomNames, but it keeps each room's spans and puts each name on its own line.
     */
    public CharSequence getSpannedRoomNames() {
        List<Room> rooms = getRooms();
        if (rooms.size() == 0) {
            Util.handleSilentException(new ArrayIndexOutOfBoundsException("event's rooms size = 0"), collectLogData(), 100);
            return "No room";
        }
        if (rooms.size() == 1) {
            return rooms.get(0).getSpannedName();
        }

        SpannableStringBuilder sb = new SpannableStringBuilder(rooms.get(0).getSpannedName());
        for (int i = 1; i < rooms.size(); i++) {
            sb.append("\n").append(rooms.get(i).getSpannedName());
        }

        return sb;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (iShallGo ? 1 : 0);
        result = 31 * result + (iLead ? 1 : 0);
        result = 31 * result + (int) (calendarEventId ^ (calendarEventId >>> 32));
        result = 31 * result + (author != null ? author.hashCode() : 0);
        result = 31 * result + (target != null ? target.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (startDateTime != null ? startDateTime.hashCode() : 0);
        result = 31 * result + (endDateTime != null ? endDateTime.hashCode() : 0);
        result = 31 * result + (expectingToNotify != null ? expectingToNotify.hashCode() : 0);
        result = 31 * result + rating;
        return result;
    }

    /**
     * Matches by database id, not by object identity or equals.
     */
    public boolean isAtRoom(Room room) {
        if (rooms == null) {
            getRooms();
        }
        for (Room r : rooms) {
            if (r.id == room.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if the user goes to or leads any of the possible conflicts.
     */
    public boolean isPossibleConflictsSelected() {
        for (Event e : possibleConflicts) {
            if (e.isiVisit()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the day of the year is compared, so the year is not checked.
     */
    public boolean isStartsAtDate(LocalDateTime date) {
        return date.getDayOfYear() == startDateTime.getDayOfYear();
    }

    /**
     * Half-open overlap test. For example, 10:00–11:00 and 11:00–12:00 only touch and give false,
     * while 10:00–11:00 and 10:59–12:00 give true.
     */
    public boolean isTimeConflictTo(Event other) {
        if (getEndTime().compareTo(other.getStartTime()) <= 0) {
            return false;
        }
        return getStartTime().compareTo(other.getEndTime()) < 0;
    }

    public boolean isiVisit() {
        return iShallGo || iLead;
    }

    public boolean isiWillGo() {
        return iShallGo;
    }

    public void removeConflict(Event event) {
        // Uses equals and removes only the first match.
        conflicts.remove(event);
    }

    public boolean sameTime(Event o) {
        // Null-safe; two events that both lack times count as the same time.
        if (startDateTime != null ? !startDateTime.equals(o.startDateTime) : o.startDateTime != null) {
            return false;
        }
        return endDateTime != null ? endDateTime.equals(o.endDateTime) : o.endDateTime == null;
    }

    public String getAuthor() {
        return author;
    }

    public void setRooms(List<Room> rooms) {
        // Stores the caller's list itself and sorts it in place, so the caller sees the new order.
        this.rooms = rooms;
        if (rooms.size() > 1) {
            Collections.sort(rooms, Room.SORT_BY_ID);
        }
    }

    public List<Event> getConflicts(boolean alwaysAll) {
        // Same filtering as getPossibleConflicts, applied to the confirmed conflicts.
        if (alwaysAll || conflicts.size() == 0) {
            return conflicts;
        }
        LocalDateTime now = LocalDateTime.now();
        List<Event> result = new ArrayList<>();
        for (Event e : conflicts) {
            if (e.endDateTime.isAfter(now)) {
                result.add(e);
            }
        }
        return result;
    }

    public Instant getEndInstant() {
        // Reads the stored wall-clock time in the konvent's time zone.
        return endDateTime.atZone(konvent.getTimeZone()).toInstant();
    }

    public Instant getStartInstant() {
        return startDateTime.atZone(konvent.getTimeZone()).toInstant();
    }

    /**
     * Label relative to today in the given zone, which may differ from the konvent's zone.
     */
    public String getDayEnd(ZoneId timeZone) {
        return getDateStr(getEndInstant(), timeZone);
    }

    public String getDayStart(ZoneId timeZone) {
        return getDateStr(getStartInstant(), timeZone);
    }

    public boolean hasConflicts() {
        return conflicts.size() > 0;
    }

    public boolean isILead() {
        return iLead;
    }

    public long getCalendarEventId() {
        return calendarEventId;
    }

    public Category getCategory() {
        return category;
    }

    public LocalDateTime getEndTime() {
        return endDateTime;
    }

    public String getDescription() {
        return description;
    }

    public EventNote getNote() {
        return note;
    }

    public LocalDateTime getStartTime() {
        return startDateTime;
    }

    public String getTarget() {
        return target;
    }

    public String getWishes() {
        return wishes;
    }

    public void setCalendarEventId(long calendarEventId) {
        this.calendarEventId = calendarEventId;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setEndDateTime(LocalDateTime endDateTime) {
        this.endDateTime = endDateTime;
    }

    public void setExpectingToNotify(Boolean expectingToNotify) {
        this.expectingToNotify = expectingToNotify;
    }

    public void setILead(boolean iLead) {
        this.iLead = iLead;
    }

    public void setNote(EventNote note) {
        this.note = note;
    }

    public void setStartDateTime(LocalDateTime startDateTime) {
        this.startDateTime = startDateTime;
    }

    public void setWishes(String wishes) {
        this.wishes = wishes;
    }

    public void setiShallGo(boolean iShallGo) {
        this.iShallGo = iShallGo;
    }

    public byte getRating() {
        return rating;
    }

    public void setRating(byte rating) {
        this.rating = rating;
    }

    /**
     * Replaces each event's category and rooms with the instances from the given lists that have
     * the same database id, so events share objects. If there is no match, getById returns null
     * and that null is stored.
     */
    public static void populate(List<Event> events, List<Room> rooms, List<Category> categories) {
        for (Event e : events) {
            Category category = e.category;
            if (category != null) {
                e.category = Item.getById(categories, category.id);
            }
            List<Room> eventRooms = e.getRooms();
            for (int i = 0; i < eventRooms.size(); i++) {
                // getRooms returns the cached list, so set writes straight into the event's own
                // rooms.
                eventRooms.set(i, Item.getById(rooms, eventRooms.get(i).id));
            }
        }
    }
}
