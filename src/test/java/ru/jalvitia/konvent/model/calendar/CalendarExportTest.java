/*
 * Tests calendar export of the events marked as visited. It uses a CalendarProvider registered
 * with Robolectric under CalendarContract.AUTHORITY and queried directly through rows(). Each test
 * sets the calendar permissions and the "reminders" and "selectedCalendar" preferences, chooses
 * convent 1 through TestServer and opens Main2Activity. It then marks events through EventManager
 * and compares the Events and Reminders rows as strings. The permission tests answer the
 * activity's request through onRequestPermissionsResult, and the last test drives
 * SelectCalendarDialogPreference from the settings page.
 */
package ru.jalvitia.konvent.model.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import com.android.providers.calendar.CalendarProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import ru.jalvitia.konvent.activity.Main2Activity;
import ru.jalvitia.konvent.activity.NavigationManager;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.dialog.SelectCalendarDialogPreference;
import ru.jalvitia.konvent.fragments.SettingsFragment;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.konvent.permissions.PermissionManager;
import ru.jalvitia.konvent.server.TestServer;

/**
 * Calendar export of the events one goes to, into the calendar provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarExportTest {
    /**
     * Order matters: deniedPermissionExportsNothing compares this array element by element with
     * what the activity requested.
     */
    private static final String[] CALENDAR_PERMISSIONS = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};

    @Rule
    public final TestServer testServer = new TestServer();
    private Context context;
    private CalendarProvider calendars;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Registers the provider so content URIs under CalendarContract.AUTHORITY resolve to it;
        // the same instance is also used directly for inserts and queries.
        calendars = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    /** Convent 1 chosen, its timetable downloaded and the main window open. */
    private Main2Activity openConvent1() {
        TestServer.chooseConvent(context, 1);
        // Started without an intent, so the activity opens its default page after the full
        // lifecycle that setup() runs.
        return Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    /**
     * Returns the new calendar's id, the last path segment of the URI that insert returns. The
     * access level decides whether the calendar preference lists it: owner and contributor
     * calendars are listed, read-only ones are not.
     */
    private long addCalendar(String name, int accessLevel) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, accessLevel);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF3F51B5);
        return Long.parseLong(calendars.insert(CalendarContract.Calendars.CONTENT_URI, values).getLastPathSegment());
    }

    /** The rows of uri as "column,column;" strings; reading them grants READ_CALENDAR. */
    private String rows(Uri uri, String... columns) {
        // Granted on every call so the query works in any test; in deniedPermissionExportsNothing
        // this grant only happens after the export was refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        StringBuilder sb = new StringBuilder();
        // Sorting by _id gives insertion order. Two events in calendar 5 read as "5,Открытие
        // конвента;5,История ролевых игр;".
        try (Cursor cursor = calendars.query(uri, columns, null, null, "_id")) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < columns.length; i++)
                    sb.append(i == 0 ? "" : ",").append(cursor.getString(i));
                sb.append(";");
            }
        }
        return sb.toString();
    }

    private void setReminderPreferences(String... values) {
        // commit() writes synchronously, so the set is stored before the activity and EventManager
        // read it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet("reminders", new HashSet<>(Arrays.asList(values))).commit();
    }

    @Test
    public void eventsOneGoesToAreAddedWithRemindersAndRemovedWhenUnmarked() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALENDAR_PERMISSIONS);
        // An owner-level calendar is created and stored as "selectedCalendar" before the activity
        // opens, so the export has a target without the dialog.
        long calendarId = addCalendar("Личный", CalendarContract.Calendars.CAL_ACCESS_OWNER);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("selectedCalendar", calendarId).commit();
        setReminderPreferences("addToCalendar", "reminder15", "reminder30");
        openConvent1();
        EventManager eventManager = EventManager.getInstance(context);
        Event opening = eventManager.getTimeTable().getEventByExternalId(101);
        Event history = eventManager.getTimeTable().getEventByExternalId(102);

        // Marks both events in one call; with reminder15 and reminder30 chosen, each event should
        // get two reminder rows.
        eventManager.setVisitEvents(Arrays.asList(opening, history), true);

        String events = calendarId + ",Открытие конвента;" + calendarId + ",История ролевых игр;";
        // Waits for four reminder rows: "15;30;15;30;" is four 3-character rows, 12 characters in
        // all. The events are checked only after that point.
        assertTrue(TestServer.waitFor(() -> rows(CalendarContract.Reminders.CONTENT_URI, "minutes").length() == 12));
        assertEquals(events, rows(CalendarContract.Events.CONTENT_URI, "calendar_id", "title"));
        assertEquals("15;30;15;30;", rows(CalendarContract.Reminders.CONTENT_URI, "minutes"));

        // Clearing the mark and reporting it must delete the event's calendar row together with
        // its reminders, leaving one event and "15;30;".
        opening.setiShallGo(false);
        eventManager.eventVisitingUpdated(opening);

        assertTrue(TestServer.waitFor(() -> rows(CalendarContract.Events.CONTENT_URI, "title").equals("История ролевых игр;")));
        assertEquals("15;30;", rows(CalendarContract.Reminders.CONTENT_URI, "minutes"));
    }

    @Test
    public void deniedPermissionExportsNothing() throws Exception {
        // No calendar permission is granted here, so marking an event has to ask for it first.
        setReminderPreferences("addToCalendar", "reminder15");
        Main2Activity activity = openConvent1();
        EventManager eventManager = EventManager.getInstance(context);

        eventManager.setVisitEvents(Arrays.asList(eventManager.getTimeTable().getEventByExternalId(101)), true);

        // Marking an event makes the activity request both calendar permissions together, in
        // CALENDAR_PERMISSIONS order.
        assertArrayEquals(CALENDAR_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        activity.onRequestPermissionsResult(PermissionManager.PERMISSION_REQUEST, CALENDAR_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Sleeping 500 ms of real time gives background work a chance to finish, and idling runs
        // what it posted, before the empty result is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", rows(CalendarContract.Events.CONTENT_URI, "title"));
    }

    @Test
    public void permissionGrantedWhenAskedExportsTheEvent() {
        setReminderPreferences("addToCalendar");
        Main2Activity activity = openConvent1();
        EventManager eventManager = EventManager.getInstance(context);

        eventManager.setVisitEvents(Arrays.asList(eventManager.getTimeTable().getEventByExternalId(101)), true);
        // Granted before the result is delivered, so the export started by the callback finds the
        // permission in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALENDAR_PERMISSIONS);
        activity.onRequestPermissionsResult(PermissionManager.PERMISSION_REQUEST, CALENDAR_PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertTrue(TestServer.waitFor(() -> rows(CalendarContract.Events.CONTENT_URI, "title").equals("Открытие конвента;")));
    }

    @Test
    public void calendarPreferenceListsWritableCalendarsAndStoresTheChosenOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALENDAR_PERMISSIONS);
        addCalendar("Личный", CalendarContract.Calendars.CAL_ACCESS_OWNER);
        addCalendar("Праздники", CalendarContract.Calendars.CAL_ACCESS_READ);
        // Three calendars with different access levels; only the read-only "Праздники" should be
        // left out of the dialog.
        long work = addCalendar("Рабочий", CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR);
        openConvent1();
        // A second activity is opened on the preferences page after convent 1 is chosen; its
        // settings fragment provides the calendar preference.
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class,
                Main2Activity.getIntent(context, new PageDescription(NavigationManager.CMD_SHOW_PREFERENCES))).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SettingsFragment settings = (SettingsFragment) activity.getCurrentFragment();
        SelectCalendarDialogPreference preference = settings.findPreference("selectedCalendar");

        preference.performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Items come in calendar-id order and list only the writable calendars.
        assertEquals(Arrays.asList("Личный", "Рабочий"), Arrays.asList(shadowOf(dialog).getItems()).stream()
                .map(CharSequence::toString).collect(java.util.stream.Collectors.toList()));
        // Item 1 is "Рабочий", so its id must be stored, and picking an item must close the
        // dialog.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(work, PreferenceManager.getDefaultSharedPreferences(context).getLong("selectedCalendar", -1));
        assertFalse(dialog.isShowing());
    }
}
