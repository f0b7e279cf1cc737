/*
 * Holds one convention's schedule in memory: categories, places, rooms, events and organizer info.
 * It is built either by parsing a timetable JSON or from lists already loaded. The JSON
 * constructor walks places, then each place's rooms, then each room's events, merging an event
 * listed under several rooms into one object by its id. It drops places, categories and events
 * whose name or category name is the ignore marker. Events are kept sorted by start time; the id
 * index and conflict links are filled only by onAfterSyncToDb or by the list constructor, so
 * getEventById finds nothing right after JSON parsing.
 */
package ru.jalvitia.konvent.db.model;

import android.util.SparseArray;

import java.time.LocalDateTime;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.jalvitia.konvent.model.EventShowOptions;
import ru.jalvitia.konvent.model.IEventsFilter;

public class TimeTable {
    /**
     * Marker name: a place or category with this name, or an event whose category has it, is left
     * out of the lists.
     */
    public final static String IGNORE_NAME = "-";

    private final Konvent konvent;
    private final List<Category> categories;
    private final List<Place> places;
    private final List<Room> rooms;
    private final List<Event> events;
    /**
     * Index by getId(), filled only in onAfterSyncToDb or the list constructor, not while parsing
     * JSON.
     */
    private SparseArray<Event> eventsById = new SparseArray<>();

    /**
     * Filled independently of the ignore marker, so a hidden category that is a meal still makes
     * its events count as meals.
     */
    private final List<Category> mealCategories = new ArrayList<>();
    private final List<OrgInfo> orgInfos = new ArrayList<>();

    private Comparator<Event> eventsComparator = TimeTable::compareStartTimes;

    public TimeTable(Konvent convent,
                     JSONObject json,
                     File dir) throws JSONException, ParseException {

        this.konvent = convent;
        // The convention is updated from the same JSON before any schedule item is built from it.
        konvent.updateWithTimetableJson(dir, json);

        this.places = new ArrayList<>();
        this.categories = new ArrayList<>();

        // Collects each event once, keyed by its JSON id, while rooms are walked.
        SparseArray<Event> eventsMap = new SparseArray<>();

        int objectId;

        rooms = new ArrayList<>();

        // "sections" wins over "categories"; with neither present, the category list stays empty.
        if (!json.isNull("sections")) {
            parseSections(json, "sections");
        } else if (!json.isNull("categories")) {
            parseSections(json, "categories");
        }

        JSONArray placesArray = json.getJSONArray("places");

        for (int i = 0; i < placesArray.length(); i++) {
            JSONObject placeJSON = placesArray.getJSONObject(i);
            Place place = new Place(this.konvent, placeJSON, dir);
            // A hidden place is skipped together with all its rooms and their events.
            if (!IGNORE_NAME.equals(place.name)) {
                places.add(place);
                JSONArray roomsArray = placeJSON.getJSONArray("rooms");
                for (int j = 0; j < roomsArray.length(); j++) {
                    JSONObject roomJSON = roomsArray.getJSONObject(j);
                    Room room = new Room(this.konvent, roomJSON, place);
                    rooms.add(room);

                    JSONArray events = roomJSON.getJSONArray("events");
                    for (int k = 0; k < events.length(); k++) {
                        // The id is read before building an Event so that a second listing under
                        // another room only calls addRoom on the first instance.
                        objectId = events.getJSONObject(k).getInt("id");
                        Event existsEvent = eventsMap.get(objectId);
                        if (existsEvent == null) {
                            Event newEvent = new Event(this.konvent, events.getJSONObject(k), room, this);
                            // Events with no category are kept. A hidden-category event never
                            // enters the map, so each further listing of it is parsed and dropped
                            // again.
                            if (newEvent.getCategory() == null || !IGNORE_NAME.equals(newEvent.getCategory().getName())) {
                                eventsMap.put(objectId, newEvent);
                            }
                        } else {
                            existsEvent.addRoom(room);
                        }
                    }
                }
            }
        }

        if (!json.isNull("orginfo")) {
            JSONArray orgInfoJSON = json.getJSONArray("orginfo");
            for (int i = 0; i < orgInfoJSON.length(); i++) {
                orgInfos.add(new OrgInfo(orgInfoJSON.getJSONObject(i), this.konvent));
            }
        }

        // SparseArray yields values in ascending key order. The sort that follows is stable, so
        // events with equal start times stay in id order.
        List<Event> allEvents = new ArrayList<>(eventsMap.size());
        for (int i = 0; i < eventsMap.size(); i++) {
            allEvents.add(eventsMap.valueAt(i));
        }
        events = allEvents;

        Collections.sort(events, eventsComparator);
    }

    /**
     * Clears the meal list first so that only the chosen JSON array defines meals.
     */
    private void parseSections(JSONObject json, String name) throws JSONException {
        JSONArray sectionsJSON = json.getJSONArray(name);
        Category category;
        mealCategories.clear();
        for (int i = 0; i < sectionsJSON.length(); i++) {
            category = new Category(konvent, sectionsJSON.getJSONObject(i));
            if (!IGNORE_NAME.equals(category.getName())) {
                categories.add(category);
            }
            if (category.isMeal()) {
                mealCategories.add(category);
            }
        }
    }

    /**
     * Compares every pair i<j once and records both directions. Overlapping non-meal events become
     * possible conflicts; they become real conflicts only when both are marked visited.
     */
    public void fillConflicts() {
        Event tested;

        for (int i = 0; i < events.size(); i++) {
            tested = events.get(i);
            for (int j = i + 1; j < events.size(); j++) {
                Event possibleConflict = events.get(j);
                if (tested.isTimeConflictTo(possibleConflict)) {
                    if (!isMeal(tested) && !isMeal(possibleConflict)) {
                        tested.addPossibleConflict(possibleConflict);
                        possibleConflict.addPossibleConflict(tested);

                        if (tested.isiVisit() && possibleConflict.isiVisit()) {
                            tested.addConflict(possibleConflict);
                            possibleConflict.addConflict(tested);
                        }
                    }
                }
            }
        }
    }

    public Category getCategoryById(int id) {
        // Id 0 means no category and always yields null.
        if (id != 0) {
            for (Category category : categories) {
                if (category.getId() == id) {
                    return category;
                }
            }
        }
        return null;
    }

    public Category getCategoryByName(String name) {
        if (name != null) {
            for (Category category : categories) {
                if (name.equals(category.getName())) {
                    return category;
                }
            }
        }
        return null;
    }

    public Category getCategoryByTag(String tag) {
        if (tag != null) {
            for (Category category : categories) {
                if (tag.equals(category.getTag())) {
                    return category;
                }
            }
        }
        return null;
    }

    public Konvent getConvent() {
        return konvent;
    }

    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Linear scan over external ids, independent of the id index.
     */
    public Event getEventByExternalId(int id) {
        for (Event event : events) {
            if (event.getExternalId() == id) {
                return event;
            }
        }
        return null;
    }

    public Event getEventById(int id) {
        return eventsById.get(id);
    }

    public List<Event> getEvents() {
        return events;
    }

    public List<OrgInfo> getOrgInfos() {
        return orgInfos;
    }

    public Place getPlaceById(int id) {
        for (Place place : places) {
            if (place.getId() == id) return place;
        }
        return null;
    }

    public List<Place> getPlaces() {
        return places;
    }

    public List<Room> getRooms() {
        return rooms;
    }

    /**
     * Id 0 returns null; rooms match on getItemId, not on a separate id.
     */
    public Room getRoomById(int id) {
        if (id == 0) return null;
        for (int i = 0; i < rooms.size(); i++) {
            if (id == rooms.get(i).getItemId()) {
                return rooms.get(i);
            }
        }
        return null;
    }

    /**
     * Matches by category id, so a different Category instance with a meal id still counts.
     */
    public boolean isMeal(Category category) {
        if (category != null) {
            int catId = category.getId();
            for (Category mealCategory : mealCategories) {
                if (mealCategory.getId() == catId) return true;
            }
        }
        return false;
    }

    public boolean isMeal(Event event) {
        return isMeal(event.getCategory());
    }

    public static int compareByStartTime(Event lh, Event rh) {
        return compareStartTimes(lh, rh);
    }

    private static int compareStartTimes(Event lh, Event rh) {
        return lh.getStartTime().compareTo(rh.getStartTime());
    }

    /**
     * Пересчитывает конфликты события; возвращает true, если они изменились.
     */
    public boolean updateConflicts(Event event) {
        boolean result = false;

        // A meal event loses its conflicts; only its own list is cleared here.
        if (isMeal(event)) {
            if (event.hasConflicts()) {
                event.getConflicts().clear();
                result = true;
            }
        } else {
            List<Event> nearEvents = event.getPossibleConflicts(true);

            if (event.isiVisit()) {
                for (int j = 0; j < nearEvents.size(); j++) {
                    Event nearEvent = nearEvents.get(j);
                    // Skips the event itself in case the candidate list contains it.
                    if (nearEvent != event) {
                        // A pair is linked both ways when both are visited, their times overlap
                        // and the other is not a meal; result becomes true for every such pair.
                        if (nearEvent.isiVisit() &&
                                event.isTimeConflictTo(nearEvent) &&
                                !isMeal(nearEvent)) {

                            event.addConflict(nearEvent);
                            nearEvent.addConflict(event);
                            result = true;
                        }
                    }
                }
            } else if (event.hasConflicts()) {
                // An event no longer visited is removed from each partner's list before its own
                // list is emptied.
                for (Event conflict : event.getConflicts()) {
                    conflict.removeConflict(event);
                }
                event.getConflicts().clear();
                result = true;
            }
        }

        return result;
    }

    public List<Event> getEvents(Room room, boolean includePast, boolean todayOnly) {
        List<Event> result = new ArrayList<>();
        // Without time limits no clock is read and all events in the room are returned.
        if (includePast && !todayOnly) {
            for (Event event : events) {
                if (event.isAtRoom(room)) {
                    result.add(event);
                }
            }
        } else {
            LocalDateTime now = LocalDateTime.now();

            for (Event event : events) {
                if (event.isAtRoom(room) &&
                        (includePast || !now.isAfter(event.getEndTime())) &&
                        (!todayOnly || event.isStartsAtDate(now))) {

                    result.add(event);
                }
            }
        }
        return result;
    }

    public List<Event> getEvents(IEventsFilter evf) {
        if (evf == null) {
            // Without a filter the internal list itself is returned, not a copy.
            return events;
        }

        return evf.filterEvents(events);
    }

    /**
     * Builds the id index from each event's getId and then computes conflicts over the sorted
     * list.
     */
    public void onAfterSyncToDb() {
        for (Event event : events) {
            eventsById.append(event.getId(), event);
        }
        fillConflicts();
    }

    public List<Event> getEvents(EventShowOptions evs, int[] ids) {
        // Ids with no indexed event are skipped; the order follows the ids array before evs
        // filters it.
        List<Event> events = new ArrayList<>();
        Event event;
        for (int id : ids) {
            event = getEventById(id);
            if (event != null) {
                events.add(event);
            }
        }

        return evs.filterEvents(events);
    }

    public TimeTable(Konvent konvent,
                     List<Category> categories,
                     List<Place> places,
                     List<Room> rooms,
                     List<Event> events) {


        // Linking runs on the full lists before deleted categories, places and rooms are removed;
        // the events list is not filtered this way.
        Room.populate(rooms, places);
        Event.populate(events, rooms, categories);
        Item.removeDeleted(categories);
        Item.removeDeleted(places);
        Item.removeDeleted(rooms);

        this.konvent = konvent;
        this.places = places;
        this.categories = categories;
        this.rooms = rooms;
        this.events = events;

        for (Event event : events) {
            eventsById.append(event.getId(), event);
        }

        for (Category category : categories) {
            if (category.isMeal()) {
                mealCategories.add(category);
            }
        }

        // Sorts the caller's events list in place, since the list is stored rather than copied.
        Collections.sort(events, eventsComparator);

        fillConflicts();
    }
}
