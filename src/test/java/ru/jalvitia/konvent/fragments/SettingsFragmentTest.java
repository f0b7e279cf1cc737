/*
 * Tests the settings page that Main2Activity opens when started with the CMD_SHOW_PREFERENCES page
 * description, after TestServer.chooseConvent has selected convent 1 and downloaded its timetable.
 * Each test drives one preference: the convent chooser dialog, the time zone and past-events
 * switches, or the meals multi-select. It then checks the effect in the EventManager singleton's
 * timetable, the stored preferences, the server's hit counts or the events page. The TestServer
 * rule starts the server and drops leftover singletons before setUp runs, so no convent is
 * selected when a test begins.
 */
package ru.jalvitia.konvent.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.Main2Activity;
import ru.jalvitia.konvent.activity.NavigationManager;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.DbTestSupport;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.OrgKey;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.dialog.chooseconvent.ChooseConventFragment;
import ru.jalvitia.konvent.dialog.chooseconvent.ChooseConventTest;
import ru.jalvitia.konvent.dialog.chooseconvent.ConventRecyclerViewAdapter;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.konvent.server.TestServer;

/**
 * The settings page as Main2Activity shows it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Runs before setUp, so the server is up and its hit counters start at zero for each test.
     */
    @Rule
    public final TestServer testServer = new TestServer();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** With the key of convent 2 stored, convent 1 chosen and its timetable downloaded. */
    private void chooseConvent1() {
        // The key is saved before the convent list is fetched; the first test expects the chooser
        // to list two convents, so it relies on this write being in place.
        DbTestSupport.write(cb -> Db.writer(context).saveOrgKey(new OrgKey(0, "MASTER-2027", null), cb));
        TestServer.chooseConvent(context, 1);
    }

    private SettingsFragment openSettings() {
        // setup() takes the activity through create, start and resume, and the intent asks it to
        // open the preferences page instead of its default one.
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class,
                Main2Activity.getIntent(context, new PageDescription(NavigationManager.CMD_SHOW_PREFERENCES))).setup().get();
        // Advances the main looper 500 ms of its clock so the fragment transaction and any posted
        // work finish before the current fragment is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (SettingsFragment) activity.getCurrentFragment();
    }

    @Test
    public void choosingAnotherConventOnThePageLoadsItsTimetable() {
        chooseConvent1();
        SettingsFragment settings = openSettings();

        // The click should show ChooseConventFragment under the tag "dialog"; the idle below lets
        // that transaction run before the lookup.
        settings.findPreference("prefKonvent").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ChooseConventFragment chooser = (ChooseConventFragment) settings.getParentFragmentManager().findFragmentByTag("dialog");
        ConventRecyclerViewAdapter adapter = (ConventRecyclerViewAdapter) chooser.binder.list.getAdapter();
        // Waits until the list holds exactly two entries with no null among them, so the Konvent
        // cast and the row lookup below see real objects.
        assertTrue(TestServer.waitFor(() -> adapter.mValues.size() == 2 && !adapter.mValues.contains(null)));
        assertTrue(settings.conventsUpdated);
        // The row order is not fixed, so the index is chosen by external id: if row 0 holds
        // convent 2, row 0 is clicked, otherwise row 1.
        ChooseConventTest.clickRow(chooser.binder.list, ((Konvent) adapter.mValues.get(0)).getExternalId() == 2 ? 0 : 1);

        // Beyond the timetable switching to convent 2, the checks below require it to be stored as
        // the selected convent and fetched exactly once. The settings page must also remain the
        // current fragment.
        assertTrue(TestServer.waitFor(() -> EventManager.getInstance(context).getTimeTable().getConvent().getExternalId() == 2));
        assertEquals(2, Konvent.loadFromPreferences(context).getExternalId());
        assertEquals(1, testServer.server.getHits("/konvent/2/timetable"));
        assertSame(settings, ((Main2Activity) settings.getActivity()).getCurrentFragment());
    }

    @Test
    public void theTimeZoneAndPastSwitchesSetHowTheEventsPageOpens() {
        chooseConvent1();
        // Moves event 101 two days back with a one-hour length, so it counts as past when the
        // events page is built.
        Event past = EventManager.getInstance(context).getTimeTable().getEventByExternalId(101);
        past.setStartDateTime(LocalDateTime.now().minusDays(2));
        past.setEndDateTime(LocalDateTime.now().minusDays(2).plusHours(1));
        SettingsFragment settings = openSettings();

        // Each click toggles the switch from its stored default; the assertions below expect the
        // system time zone and no past events afterwards.
        settings.findPreference("useTimezone").performClick();
        settings.findPreference("showPast").performClick();
        Main2Activity activity = (Main2Activity) settings.getActivity();
        // Goes to the events page the way the drawer does; the idle lets the fragment replacement
        // run before getCurrentFragment.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_events));
        shadowOf(Looper.getMainLooper()).idle();

        EventListFragment events = (EventListFragment) activity.getCurrentFragment();
        assertEquals(ZoneId.systemDefault(), events.adapter.timeZoneId);
        assertFalse(events.adapter.mValues.contains(past));
        assertTrue(events.adapter.mValues.contains(EventManager.getInstance(context).getTimeTable().getEventByExternalId(102)));
    }

    @Test
    public void theMealsFeedChoiceRemarksTheMealEvents() {
        chooseConvent1();
        SettingsFragment settings = openSettings();
        TimeTable timeTable = EventManager.getInstance(context).getTimeTable();

        // Setting the values fires the preference's change handling; the idle runs any work it
        // posts to the main looper before the marks are read.
        settings.feedPref.setValues(Collections.singleton("Supper"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(timeTable.getEventByExternalId(203).isiWillGo());
        assertFalse(timeTable.getEventByExternalId(201).isiWillGo());

        // Switching to only "Breakfast" must mark 201 and clear 203, so each choice replaces the
        // earlier marks rather than adding to them; 202 stays unmarked throughout.
        settings.feedPref.setValues(Collections.singleton("Breakfast"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(timeTable.getEventByExternalId(201).isiWillGo());
        assertFalse(timeTable.getEventByExternalId(202).isiWillGo());
        assertFalse(timeTable.getEventByExternalId(203).isiWillGo());
    }
}
