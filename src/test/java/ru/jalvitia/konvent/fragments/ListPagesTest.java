/*
 * Robolectric tests of Main2Activity's list pages: the event list with its grouping and filter
 * spinner, the time zone toggle, search, conflict marking and the old-convent banner, plus the
 * selected-events, rooms, categories, organiser-info and updates pages. setUp sets the default
 * zone to UTC and starts a KonventServer. It then feeds the sample timetable straight into
 * EventManager, stores convent 1 as the chosen one and only then starts the activity; tearDown
 * undoes these steps in reverse. Tests change the manager's Event objects in place and read either
 * the adapter's mValues, a mixed list of Devider headers and items, or rows bound by laying out
 * the RecyclerView. idle is called after each UI action so posted work runs before the checks.
 */
package ru.jalvitia.konvent.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.Main2Activity;
import ru.jalvitia.konvent.activity.NavigationManager;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.DbTestSupport;
import ru.jalvitia.konvent.db.model.Category;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.OrgInfo;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.db.model.SignificantTimetableUpdate;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.dialog.chooseconvent.ChooseConventFragment;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.model.Devider;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.konvent.server.KonventServer;
import ru.jalvitia.konvent.server.TestServer;
import ru.jalvitia.konvent.viewholder.CheckableItemViewHolder;
import ru.jalvitia.konvent.viewholder.EventViewinListViewHolder;

/**
 * The list pages as Main2Activity shows them, with the sample timetable loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ListPagesTest {
    /**
     * Started in setUp and stopped in tearDown.
     */
    private KonventServer server;
    private Context context;
    private TimeTable timeTable;
    private ActivityController<Main2Activity> controller;
    private Main2Activity activity;
    /**
     * The JVM-wide default zone is saved here and restored in tearDown, so later tests in the same
     * process do not see UTC.
     */
    private TimeZone defaultZone;

    @Before
    public void setUp() throws Exception {
        // the device is away from the convent's Moscow time
        defaultZone = TimeZone.getDefault();
        // With UTC here, an event at 10:00 convent time reads 07:00 in device time, three hours
        // behind Moscow, which the time zone test checks.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        EventManager eventManager = EventManager.getInstance(context);
        // The sample timetable is built from JSON and handed to the manager directly, with no
        // download.
        TimeTable sample = DbTestSupport.timeTable(context, DbTestSupport.sampleJson());
        eventManager.onTimetableUpdated(sample.getConvent(), sample, false);
        // The update finishes asynchronously, so the test waits until the manager holds a
        // timetable.
        assertTrue(TestServer.waitFor(() -> eventManager.getTimeTable() != null));
        timeTable = eventManager.getTimeTable();
        // commit() writes the chosen convent synchronously, so the activity sees it as soon as it
        // starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefKonvent", "1").commit();

        controller = Robolectric.buildActivity(Main2Activity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // Undoes setUp in reverse: window, server, then default zone.
        controller.pause().stop().destroy();
        server.stop();
        TimeZone.setDefault(defaultZone);
    }

    @Test
    public void eventsAreGroupedByTimeThenByPlaceAndSectionFromTheSpinner() {
        // The first page is the event list grouped by time, so row 0 is a time header.
        EventListFragment fragment = (EventListFragment) current();
        List<Object> rows = fragment.adapter.mValues;
        assertTrue(((Devider) rows.get(0)).time != null);
        // There are as many event rows as the timetable has events.
        assertEquals(timeTable.getEvents().size(), count(rows, Event.class));

        // The spinner sits in the action_settings item; its positions are 0 by time, 1 by place, 2
        // by section, 3 show past, 4 only today and 5 mark conflicts.
        Spinner spinner = (Spinner) toolbarMenu().findItem(R.id.action_settings).getActionView();
        spinner.setSelection(1); // by place
        assertTrue(toolbarMenu().findItem(R.id.action_orderPlace).isChecked());
        idle();
        rows = fragment.adapter.mValues;
        // Grouped by place, the first header is the first room and the event under it is held
        // there.
        assertEquals(timeTable.getRooms().get(0), ((Devider) rows.get(0)).room);
        assertEquals(timeTable.getRooms().get(0), ((Event) rows.get(1)).getRooms().get(0));

        spinner.setSelection(2); // by section
        idle();
        rows = fragment.adapter.mValues;
        Category first = ((Devider) rows.get(0)).category;
        assertEquals(first, ((Event) rows.get(1)).getCategory());
        // Every row is either an event or a header.
        assertEquals(count(rows, Event.class) + count(rows, Devider.class), rows.size());
    }

    @Test
    public void showPastAndOnlyTodayFilterTheEvents() {
        List<Event> events = timeTable.getEvents();
        Event past = events.get(0);
        // The first event is moved two days back; the second is moved to start a minute from now.
        past.setStartDateTime(LocalDateTime.now().minusDays(2));
        past.setEndDateTime(LocalDateTime.now().minusDays(2).plusHours(1));
        Event today = events.get(1);
        today.setStartDateTime(LocalDateTime.now().plusMinutes(1));
        today.setEndDateTime(LocalDateTime.now().plusMinutes(2));
        EventListFragment fragment = (EventListFragment) current();
        Spinner spinner = (Spinner) toolbarMenu().findItem(R.id.action_settings).getActionView();

        // Position 3 toggles: the first selection hides past events and a second selection shows
        // them again.
        spinner.setSelection(3); // show past, on by default: now off
        idle();
        assertFalse(fragment.adapter.mValues.contains(past));
        spinner.setSelection(3);
        idle();
        assertTrue(fragment.adapter.mValues.contains(past));

        // Only today: of all the events, just the one moved to a minute from now is left.
        spinner.setSelection(4); // only today
        idle();
        List<Object> shown = new ArrayList<>(fragment.adapter.mValues);
        shown.removeIf(o -> !(o instanceof Event));
        assertEquals(1, shown.size());
        assertEquals(today, shown.get(0));
    }

    @Test
    public void timeZoneToggleSwitchesTheShownTimes() {
        EventListFragment fragment = (EventListFragment) current();
        int position = fragment.adapter.mValues.indexOf(timeTable.getEventByExternalId(101));
        String before = eventRow(fragment, position).timeStart.getText().toString();
        assertTrue(before, before.startsWith("10:00"));

        // The toggle switches from convent time to device time: 10:00 in Moscow becomes 07:00 in
        // UTC.
        shadowOf(activity).clickMenuItem(R.id.menu_timezone);
        idle();

        String after = eventRow(fragment, position).timeStart.getText().toString();
        assertTrue(after, after.startsWith("07:00"));

        // the event page opened from here keeps the zone chosen
        eventRow(fragment, position).itemView.performClick();
        idle();
        // The opened page's description carries timeZoneSelection 2, the value the toggle set.
        assertEquals(2, ((PageViewFragment) current()).getPage().timeZoneSelection);
    }

    @Test
    public void eventsWithoutAStartTimeSortFirst() {
        // Both comparators must place an event with no start time before one that has one; the two
        // events share a room, so the place order falls back to time.
        Event timed = timeTable.getEventByExternalId(101);
        Event untimed = timeTable.getEventByExternalId(102); // the same room
        untimed.setStartDateTime(null);
        List<Object> byTime = new ArrayList<>(Arrays.asList(untimed, timed));
        byTime.sort(new LocalDateTimeComparator());
        assertEquals(Arrays.asList(untimed, timed), byTime);
        List<Object> byPlace = new ArrayList<>(Arrays.asList(untimed, timed));
        byPlace.sort(new SortItemsComparator(2, timeTable.getRooms()));
        assertEquals(Arrays.asList(untimed, timed), byPlace);
    }

    @Test
    public void zoneToggleIsHiddenForATimetableWithoutItsConvent() {
        // A timetable built with a null convent is posted, and the menu is rebuilt from it.
        EventManager.getInstance(context).timetableLiveData.setValue(new TimeTable(null, timeTable.getCategories(),
                timeTable.getPlaces(), timeTable.getRooms(), timeTable.getEvents()));
        activity.invalidateOptionsMenu();
        idle();
        assertFalse(toolbarMenu().findItem(R.id.menu_timezone).isVisible());
    }

    @Test
    public void searchOfThreeLettersNarrowsTheListAndMarksTheWords() {
        EventListFragment fragment = (EventListFragment) current();
        SearchView searchView = (SearchView) toolbarMenu().findItem(R.id.action_search).getActionView();

        // Two letters don't filter: every event is still listed.
        searchView.setQuery("фе", false);
        idle();
        assertEquals(timeTable.getEvents().size(), count(fragment.adapter.mValues, Event.class));

        // A six-letter prefix leaves only event 103, and its title gets one highlight starting at
        // its first character.
        searchView.setQuery("фехтов", false); // a word prefix
        idle();
        List<Object> rows = fragment.adapter.mValues;
        assertEquals(1, count(rows, Event.class));
        int position = rows.indexOf(timeTable.getEventByExternalId(103));
        Spanned title = (Spanned) eventRow(fragment, position).title.getText();
        BackgroundColorSpan[] marks = title.getSpans(0, title.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(0, title.getSpanStart(marks[0]));

        searchView.setQuery("\"(фехтов", false); // quotes and brackets are searched as plain characters
        idle();
        assertEquals(1, count(fragment.adapter.mValues, Event.class));
        assertNotNull(eventRow(fragment, fragment.adapter.mValues.indexOf(timeTable.getEventByExternalId(103))));
    }

    @Test
    public void markConflictsTintsTheEventsOverlappingOnesIGoTo() {
        EventListFragment fragment = (EventListFragment) current();
        // Ticks I-go on lecture 102; workshop 103 overlaps it but is not tinted until marking is
        // on.
        eventRow(fragment, fragment.adapter.mValues.indexOf(timeTable.getEventByExternalId(102))).iShallGo.performClick();
        idle();
        int position = fragment.adapter.mValues.indexOf(timeTable.getEventByExternalId(103));
        assertEquals(0, background(eventRow(fragment, position)));

        Spinner spinner = (Spinner) toolbarMenu().findItem(R.id.action_settings).getActionView();
        spinner.setSelection(5); // mark conflicts
        idle();
        // The tint is the ARGB colour 0x40FFFF00, yellow at alpha 0x40.
        assertEquals(0x40FFFF00, background(eventRow(fragment, position)));

        // the choice is kept for the next events page
        activity.onNavigationItemSelected(navItem(R.id.nav_events));
        idle();
        assertTrue(((EventListFragment) current()).request.allConflicts);
    }

    @Test
    public void oldConventBannerOffersTheChooserAndHidesForADayOnClose() {
        // The convent ended yesterday; pause and resume make the page check again.
        timeTable.getConvent().setDateEnd(LocalDate.now().minusDays(1));
        controller.pause().resume();
        idle();
        View banner = ((EventListFragment) current()).mRoot.findViewById(R.id.messageView);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The banner's button opens the convent chooser dialog under the tag "dialog".
        banner.findViewById(R.id.buttonSelectKonvent).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ChooseConventFragment);

        // Closing hides the banner, and it stays hidden after another resume the same day.
        banner.findViewById(R.id.closeButton).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        controller.pause().resume();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void checkingIGoShowsTheEventOnTheSelectedEventsPage() {
        EventListFragment fragment = (EventListFragment) current();
        Event event = timeTable.getEventByExternalId(102);
        // Counted before the click, since meals may already be marked by the meal settings.
        int goingBefore = going();
        eventRow(fragment, fragment.adapter.mValues.indexOf(event)).iShallGo.performClick();
        idle();
        assertTrue(event.isiWillGo());

        activity.onNavigationItemSelected(navItem(R.id.nav_selected_events));
        idle();
        EventListFragment selected = (EventListFragment) current();
        assertTrue(selected.request.onlySelected);
        // the meals are chosen for the user by the meal settings, the rest by hand
        int going = going();
        // The click adds exactly one event to those the user goes to.
        assertEquals(goingBefore + 1, going);
        List<Object> rows = selected.adapter.mValues;
        assertEquals(going, count(rows, Event.class));
        assertTrue(rows.contains(event));
        // The drawer item's title ends with that count in parentheses.
        assertTrue(navItem(R.id.nav_selected_events).getTitle().toString().endsWith("(" + going + ")"));
    }

    @Test
    public void aRowReboundFromAnEventICantGoToToOneILeadCanBeUnchecked() {
        EventListFragment fragment = (EventListFragment) current();
        Event covered = timeTable.getEventByExternalId(102);
        Event led = timeTable.getEventByExternalId(103);
        // Workshop 103 is moved onto lecture 102's times and led by the user, so 102 is blocked by
        // it.
        led.setStartDateTime(covered.getStartTime());
        led.setEndDateTime(covered.getEndTime());
        led.setILead(true);
        EventViewinListViewHolder row = eventRow(fragment, fragment.adapter.mValues.indexOf(covered));
        // The same holder is bound to the blocked lecture and then to the led workshop, to check
        // the enabled state is reset on rebind.
        row.setItem(covered, ZoneId.systemDefault());
        assertFalse(row.iShallGo.isEnabled());
        row.setItem(led, ZoneId.systemDefault());
        assertTrue(row.iShallGo.isEnabled());
    }

    @Test
    public void roomsPageListsTheRoomsAndOpensOne() {
        activity.showPage(new PageDescription(NavigationManager.CMD_SHOW_AREAS));
        idle();
        ItemListFragment2 fragment = (ItemListFragment2) current();
        // The rooms page lists the timetable's rooms in the same order.
        assertEquals(timeTable.getRooms(), fragment.adapter.mValues);

        Room room = timeTable.getRooms().get(1);
        row(fragment, 1).itemView.performClick();
        idle();
        RoomViewFragment roomPage = (RoomViewFragment) current();
        // Clicking the second room opens a RoomViewFragment on page 5 with that room as its first
        // row.
        assertEquals(5, roomPage.page);
        assertEquals(room, roomPage.adapter.mValues.get(0));
    }

    @Test
    public void checkingTwoCategoriesAndShowOpensTheirEvents() {
        activity.showPage(new PageDescription(NavigationManager.CMD_SHOW_CATEGORIES));
        idle();
        SectionsFragment fragment = (SectionsFragment) current();
        assertEquals(timeTable.getCategories(), fragment.adapter.mValues);

        ((CheckableItemViewHolder) row(fragment, 0)).checkBox.performClick();
        ((CheckableItemViewHolder) row(fragment, 1)).checkBox.performClick();
        idle();
        int[] ids = {timeTable.getCategories().get(0).getId(), timeTable.getCategories().get(1).getId()};
        // The checked ids come back in the order they were clicked.
        assertArrayEquals(ids, fragment.checkedItemListCheckHolder.getCheckedItems());

        // the check reached the page, which now offers Show
        assertTrue(toolbarMenu().findItem(R.id.action_show).isVisible());
        // Show opens the event list filtered to the checked categories.
        toolbarMenu().performIdentifierAction(R.id.action_show, 0);
        idle();
        EventListFragment events = (EventListFragment) current();
        assertArrayEquals(ids, events.request.categoryIds);
        int shown = 0;
        for (Object row : events.adapter.mValues) {
            if (row instanceof Event) {
                int id = ((Event) row).getCategory().getId();
                assertTrue(id == ids[0] || id == ids[1]);
                shown++;
            }
        }
        assertTrue(shown > 0);
        // Events exist in those two categories, but not every event is among them.
        assertNotEquals(timeTable.getEvents().size(), shown);
    }

    @Test
    public void organiserInfoAndTimetableUpdatesPagesListTheirItems() {
        // Page 11 lists the organiser info: two entries, the first being registration.
        activity.showPage(new PageDescription(11));
        idle();
        List<Object> rows = ((ItemListFragment2) current()).adapter.mValues;
        assertEquals(2, rows.size());
        assertEquals("Регистрация", ((OrgInfo) rows.get(0)).getName().toString());

        // Saves one significant update, which the updates page then lists on its own.
        SignificantTimetableUpdate update = new SignificantTimetableUpdate(timeTable.getConvent(), LocalDateTime.now());
        DbTestSupport.write(cb -> Db.writer(context).save(update, cb));
        activity.showPage(new PageDescription(NavigationManager.CMD_SHOW_UPDATES));
        idle();
        rows = ((ItemListFragment2) current()).adapter.mValues;
        assertEquals(1, rows.size());
        assertTrue(rows.get(0) instanceof SignificantTimetableUpdate);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentMain);
    }

    private Menu toolbarMenu() {
        // Menu items of the toolbar, where the spinner, search and toggle sit.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private android.view.MenuItem navItem(int id) {
        // Items of the navigation drawer's menu.
        return activity.navigationView.getMenu().findItem(id);
    }

    /**
     * Counts the timetable's events whose isiVisit is set.
     */
    private int going() {
        int n = 0;
        for (Event e : timeTable.getEvents()) {
            if (e.isiVisit()) n++;
        }
        return n;
    }

    /**
     * Counts rows of one type, used to tell events from Devider headers.
     */
    private static int count(List<Object> rows, Class<?> type) {
        int n = 0;
        for (Object row : rows) {
            if (type.isInstance(row)) n++;
        }
        return n;
    }

    /** The holder bound at position, the list laid out tall enough to hold it. */
    private static RecyclerView.ViewHolder row(ItemListFragment2 fragment, int position) {
        RecyclerView list = fragment.mRoot.findViewById(R.id.list);
        // The scroll takes effect at the next layout, so the holder at position is bound even if
        // it would lie below 3000 px.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static int background(RecyclerView.ViewHolder row) {
        // The cast needs the row's background to be a ColorDrawable; an untinted row reads as
        // colour 0.
        return ((ColorDrawable) row.itemView.getBackground()).getColor();
    }

    private static EventViewinListViewHolder eventRow(ItemListFragment2 fragment, int position) {
        // Valid only at event positions, not at header rows.
        return (EventViewinListViewHolder) row(fragment, position);
    }
}
