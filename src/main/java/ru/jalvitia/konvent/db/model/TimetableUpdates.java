/*
 * Collects old/new pairs of changed timetable items, grouped by kind: events keyed by id,
 * downloadable files, room-event links and everything else. Each group is created only on its
 * first add, so a null group means no changes of that kind, and size adds up only the groups that
 * exist. It also carries an optional significant-update marker and a flag for updates made while a
 * convention is being created.
 */
package ru.jalvitia.konvent.db.model;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import ru.jalvitia.konvent.db.ItemUpdate;

public class TimetableUpdates {
    public SparseArray<ItemUpdate<Event>> events;
    public List<ItemUpdate<DownloadableFile>> files;
    public List<ItemUpdate<RoomEvent>> roomEvents;
    /**
     * Raw element type, since this group takes items of any kind.
     */
    public List<ItemUpdate> other;

    public SignificantTimetableUpdate significantUpdate = null;
    public boolean isAtKonventCreate = false;

    public int size() {
        int size = 0;
        if (events != null) {
            size += events.size();
        }
        if (roomEvents != null) {
            size += roomEvents.size();
        }
        if (files != null) {
            size += files.size();
        }
        if (other != null) {
            size += other.size();
        }
        return size;
    }

    /**
     * Picks the group by the runtime type of old, so a null old always goes to other even when neu
     * is an Event. A second Event with the same id replaces the earlier entry, while list groups
     * keep duplicates.
     */
    public <T> void add(T old, T neu) {
        if (old instanceof Event) {
            if (events == null) {
                events = new SparseArray<>();
            }
            events.put(((Event) old).id, new ItemUpdate<>((Event) old, (Event) neu));
        } else if (old instanceof DownloadableFile) {
            if (files == null) {
                files = new ArrayList<>();
            }
            files.add(new ItemUpdate<>((DownloadableFile)old, (DownloadableFile)neu));
        } else {
            if (other == null) {
                other = new ArrayList<>();
            }
            other.add(new ItemUpdate<>(old, neu));
        }
    }

    /**
     * Chosen over the generic add only when both arguments have static type RoomEvent; a RoomEvent
     * passed as Object lands in other.
     */
    public void add(RoomEvent old, RoomEvent neu) {
        if (roomEvents == null) {
            roomEvents = new ArrayList<>();
        }
        roomEvents.add(new ItemUpdate<>(old, neu));
    }

    public SparseArray<ItemUpdate<Event>> getEvents() {
        return events;
    }

    public List<ItemUpdate<RoomEvent>> getRoomEvents() {
        return roomEvents;
    }

    public SignificantTimetableUpdate getSignificantUpdate() {
        return significantUpdate;
    }

    public boolean isAtKonventCreate() {
        return isAtKonventCreate;
    }

    public void setAtKonventCreate(boolean atKonventCreate) {
        isAtKonventCreate = atKonventCreate;
    }

    public void setSignificantUpdate(SignificantTimetableUpdate significantUpdate) {
        this.significantUpdate = significantUpdate;
    }
}
