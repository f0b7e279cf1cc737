/*
 * Checks the timetable's path through EventManager and Db with Robolectric.
 * DbTestSupport.importTimetable hands the sample to EventManager and waits for the saved copy, and
 * a fresh load from Db is then compared with that copy. A second import of an edited copy of the
 * sample checks that changes to events marked for visiting are stored as one significant update
 * and raise a notification. A third test sets going and leading flags through the Db writer and
 * checks conflicts on the reloaded timetable. Each test first resets the singletons so that it
 * opens its own database.
 */
package ru.jalvitia.konvent.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Item;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.OrgInfo;
import ru.jalvitia.konvent.db.model.Place;
import ru.jalvitia.konvent.db.model.SignificantEventChange;
import ru.jalvitia.konvent.db.model.SignificantTimetableUpdate;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.manager.EventManager;

/**
 * The timetable saved, loaded and its significant changes, and conflicts, on the sample
 * timetable, through EventManager and Db as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
    /**
     * Set in setUp after the singleton reset, so each test gets a fresh application context.
     */
    private Context context;
    /**
     * The instance that DbTestSupport.importTimetable also gets from EventManager.getInstance, so
     * both act on the same state.
     */
    private EventManager eventManager;

    @Before
    public void setUp() throws Exception {
        // Must run before any getInstance call; otherwise Db and EventManager from an earlier test
        // would still hold that test's database and timetable.
        DbTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        eventManager = EventManager.getInstance(context);
    }

    /**
     * Looks up convent 1 by its external id, the id used by the sample and by
     * DbTestSupport.konvent, and returns the stored row that the import filled with dates, version
     * and time zone.
     */
    private Konvent storedKonvent() {
        return Db.getInstance(context).getKonventDao().byExternalId(1, false);
    }

    /**
     * Turns rooms, places, categories or org infos into sorted strings so that lists read back in
     * another order still compare equal. An OrgInfo gives "name: message" and anything else is
     * cast to Item, so any other element type throws ClassCastException.
     */
    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object item : items) {
            names.add(item instanceof OrgInfo
                    ? ((OrgInfo) item).getName() + ": " + ((OrgInfo) item).getMessage()
                    : String.valueOf(((Item) item).getName()));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void savedTimetableLoadsBackTheSame() throws Exception {
        // The saved timetable is the one EventManager shows after the write, so its events already
        // carry their database ids for the lookups below.
        TimeTable saved = DbTestSupport.importTimetable(context, DbTestSupport.sampleJson());

        Konvent konvent = storedKonvent();
        // Reads from Db rather than from EventManager's copy, so the checks below cover what was
        // actually written.
        TimeTable loaded = Db.getInstance(context).loadTimetable(konvent);

        assertEquals(10, loaded.getEvents().size());
        // Events are matched by row id, so an event missing from the load fails here with a
        // NullPointerException rather than with an assertion.
        for (Event event : saved.getEvents()) {
            Event back = loaded.getEventById(event.getId());
            assertEquals(event.getName().toString(), back.getName().toString());
            assertEquals(event.getStartTime(), back.getStartTime());
            assertEquals(event.getEndTime(), back.getEndTime());
            assertEquals(event.getRoomNames(), back.getRoomNames());
            assertEquals(event.getCategory().getName().toString(), back.getCategory().getName().toString());
        }
        // The night game ends after midnight.
        assertEquals(LocalDateTime.of(2027, 7, 11, 1, 0), loaded.getEventByExternalId(106).getEndTime());
        assertEquals(names(saved.getRooms()), names(loaded.getRooms()));
        assertEquals(names(saved.getPlaces()), names(loaded.getPlaces()));
        assertEquals(Arrays.asList("Лекции", "Мастер-классы", "Питание"), names(loaded.getCategories()));
        // Event 202 is the meal; the conflict test relies on meals being left out of conflicts.
        assertTrue(loaded.isMeal(loaded.getEventByExternalId(202)));
        // Org infos are checked through their own Db query, not through the loaded timetable.
        assertEquals(names(saved.getOrgInfos()), names(Db.getInstance(context).getOrgInfoList(konvent)));
        // Start date, version and time zone appear only on the stored convent; the import set them
        // from the timetable.
        assertEquals(LocalDate.of(2027, 7, 10), konvent.getDateStart());
        assertEquals(3, konvent.getVersion());
        assertEquals("Europe/Moscow", konvent.getTimeZone().getId());

        // Convents as the server list gives them have no dates yet; they still compare and hash.
        Konvent listed = DbTestSupport.konvent();
        assertEquals(DbTestSupport.konvent(), listed);
        // Two listed copies are equal, yet a set holding a listed copy and the stored convent
        // keeps both, so equality looks at more than the external id.
        assertEquals(2, new HashSet<>(Arrays.asList(listed, konvent)).size());
        // A place whose map moves keeps its row, as PlaceDao compares them, and hashes the same.
        Place place = saved.getPlaces().get(0);
        Place moved = new Place(konvent, new JSONObject().put("id", 1).put("name", "Главный корпус")
                .put("map", "/files/place1-new.png"), context.getFilesDir());
        // copyLocalValues takes over what the saved place holds locally, so equals and hashCode
        // agree even though the map path is new.
        moved.copyLocalValues(place);
        assertEquals(place, moved);
        assertEquals(place.hashCode(), moved.hashCode());
    }

    @Test
    public void secondImportRecordsSignificantChangesOfVisitedEventsAndNotifies() throws Exception {
        TimeTable first = DbTestSupport.importTimetable(context, DbTestSupport.sampleJson());
        // Only 102, 103 and 105 are marked, so the move of 104 must not be recorded.
        eventManager.setVisitEvents(Arrays.asList(first.getEventByExternalId(102),
                first.getEventByExternalId(103), first.getEventByExternalId(105)), true);

        // 102 starts later, 103 moves to the big hall, 105 is dropped, 104 (not visited) moves.
        JSONObject json = DbTestSupport.sampleJson();
        // The first room of the first place is the big hall and the second room holds the other
        // events; the edits below work by index into these arrays.
        JSONArray rooms = json.getJSONArray("places").getJSONObject(0).getJSONArray("rooms");
        JSONArray hall = rooms.getJSONObject(0).getJSONArray("events");
        JSONArray room2 = rooms.getJSONObject(1).getJSONArray("events");
        hall.getJSONObject(1).put("timestart", "12:15");
        // Removes the hall's third event before the moved one is appended, so index 2 still points
        // at an event of the original list.
        hall.remove(2);
        hall.put(room2.remove(0));
        // After remove(0), index 0 is the room's former second event, so this start change hits a
        // different event from the one just moved.
        room2.getJSONObject(0).put("timestart", "11:30");
        DbTestSupport.importTimetable(context, json);

        // One import gives one update, which holds every change.
        List<SignificantTimetableUpdate> updates = Db.getInstance(context).getTimetableUpdates(storedKonvent());
        assertEquals(1, updates.size());
        Map<Integer, SignificantEventChange> byExternalId = new HashMap<>();
        for (SignificantEventChange change : updates.get(0).loadAllChanges()) {
            // A change stores the row id, so EventManager maps it to the external id used in the
            // assertions.
            byExternalId.put(eventManager.getEventById(change.eventId).getExternalId(), change);
        }
        // Only events marked for visiting appear; the unmarked 104 has no change even though it
        // moved.
        assertEquals(new HashSet<>(Arrays.asList(102, 103, 105)), byExternalId.keySet());
        // oldStart keeps the start from before the import.
        assertEquals(LocalDateTime.of(2027, 7, 10, 12, 0), byExternalId.get(102).oldStart);
        assertTrue(byExternalId.get(105).deleted);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The import posts its notice as the notification with id 7.
        assertNotNull(shadowOf(notifications).getNotification(7));
    }

    @Test
    public void overlappingVisitedEventsConflictAndALedEventAroundOneBlocksGoing() throws Exception {
        TimeTable first = DbTestSupport.importTimetable(context, DbTestSupport.sampleJson());
        Event history = first.getEventByExternalId(102);
        Event fencing = first.getEventByExternalId(103);
        // DbTestSupport.write waits for each callback, so the lead flag is stored before the going
        // flag is written.
        DbTestSupport.write(cb -> Db.writer(context).writeEventILead(history, true, cb));
        DbTestSupport.write(cb -> Db.writer(context).writeEventIShallGo(fencing, true, cb));

        // Reloaded so that the flags and the conflicts built from them come from Db.
        TimeTable loaded = Db.getInstance(context).loadTimetable(storedKonvent());
        Event loadedFencing = loaded.getEventById(fencing.getId());
        Event loadedHistory = loaded.getEventById(history.getId());

        // The event the user leads is the only conflict of the event they go to, so going there is
        // blocked while the led event can still be gone to.
        assertEquals(Arrays.asList(loadedHistory), loadedFencing.getConflicts());
        assertFalse(loadedFencing.canIGo());
        assertTrue(loadedHistory.canIGo());
        // The lunch overlaps both but is a meal: never a conflict.
        assertFalse(loadedFencing.getPossibleConflicts(true).contains(loaded.getEventByExternalId(202)));
    }
}
