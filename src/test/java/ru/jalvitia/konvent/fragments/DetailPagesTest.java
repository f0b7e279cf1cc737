/*
 * Robolectric tests that drive Main2Activity through its detail pages with convent 1 chosen from
 * the TestServer: the event card, the note editor, taking a photo, the room and map pages, the
 * change notification, the where-am-I page and the privacy policy. Each test opens a page with
 * showPage and then drains the main looper, so committed fragment transactions and posted work run
 * before anything is checked. It then reads the fragment in the contentMain container and its
 * RecyclerView rows, laid out at a fixed size so their holders are bound. Database writes and
 * downloads finish off the main thread, so they are awaited with TestServer.waitFor. restart
 * mimics a new process and recreate mimics a configuration change, and both replace the activity
 * field, so later helpers always act on the live window.
 */
package ru.jalvitia.konvent.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.j256.ormlite.dao.BaseDaoImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.Main2Activity;
import ru.jalvitia.konvent.activity.NavigationManager;
import ru.jalvitia.konvent.beacons.BleBeaconHelper;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.DbTestSupport;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.EventNote;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.fragments.whereami.WhereAmIFragment;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.konvent.model.PageDescriptions;
import ru.jalvitia.konvent.notes.EditNoteFragment;
import ru.jalvitia.konvent.offline.OfflineModeManager;
import ru.jalvitia.konvent.server.TestServer;
import ru.jalvitia.konvent.viewholder.AddNoteViewHolder;
import ru.jalvitia.konvent.viewholder.EventViewFullHolder;
import ru.jalvitia.konvent.viewholder.MediaFileViewHolder;
import ru.jalvitia.konvent.viewholder.RoomFullViewHolder;
import ru.jalvitia.konvent.viewholder.ShowNoteViewHolder;

/**
 * The detail pages as Main2Activity shows them, with the sample timetable loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {
    /**
     * JUnit runs this rule around every test, including setUp and tearDown, so it is already in
     * place when setUp calls chooseConvent.
     */
    @Rule
    public final TestServer testServer = new TestServer();
    private Context context;
    /**
     * Tests that need a fresh copy read it again from EventManager, because assertSame checks
     * compare against the Event instances the pages hold.
     */
    private TimeTable timeTable;
    /**
     * Replaced by restart and by the notification test after they destroy the previous one, so
     * tearDown destroys whichever activity is current at the end.
     */
    private ActivityController<Main2Activity> controller;
    private Main2Activity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // convent 1 chosen, its timetable and maps downloaded
        timeTable = TestServer.chooseConvent(context, 1);

        // setup() takes the activity through create, start and resume, and idle then lets the
        // first page's fragment transaction run.
        controller = Robolectric.buildActivity(Main2Activity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        // Ends the lifecycle that setup started, so the next test starts with no live window.
        controller.pause().stop().destroy();
    }

    @Test
    public void eventPageShowsTheEventStoresIGoAndRatingAndLinksConflictsAndRoom() throws Exception {
        // Wishes arrive asynchronously, so the test polls until event 103 on the manager's
        // timetable has them.
        EventManager eventManager = EventManager.getInstance(context);
        eventManager.updateWishes(timeTable.getConvent());
        assertTrue(TestServer.waitFor(() -> eventManager.getTimeTable().getEventByExternalId(103).getWishes() != null));
        // Events are taken from the manager's current timetable, so assertSame against the event a
        // page shows compares the same objects.
        timeTable = eventManager.getTimeTable();
        Event workshop = timeTable.getEventByExternalId(103);
        Event lecture = timeTable.getEventByExternalId(102);

        show(eventPage(lecture));
        // Row 0 of an event page is the full event card.
        EventViewFullHolder card = (EventViewFullHolder) row(0);
        assertEquals("История ролевых игр", card.title.getText().toString());
        assertTrue(card.detailsShort.getText().toString(), card.detailsShort.getText().toString().startsWith("12:00 - 13:30"));
        assertTrue(((TextView) card.roomsView.findViewById(R.id.room)).getText().toString().contains("Большой зал"));
        assertEquals("Лекция о том, как появились полигонные игры.", card.detailsLong.getText().toString());
        // The lecture has no wishes, so its wishes line is hidden.
        assertEquals(View.GONE, card.wishesView.getVisibility());

        card.iShallGo.performClick();
        card.iLead.performClick();
        // stored() reads the row back from the DAO, so this checks what reached the database, not
        // just the in-memory Event.
        assertTrue(TestServer.waitFor(() -> stored(lecture).isiWillGo() && stored(lecture).isILead()));
        card.ratingBar.setRating(3.5f);
        card.rateItButton.performClick();
        // Half stars are kept as whole numbers: 3.5 stars on the bar is stored as 7.
        assertTrue(TestServer.waitFor(() -> stored(lecture).getRating() == 7));

        // the workshop at the same time can't be led now; the lecture is a link
        show(eventPage(workshop));
        card = (EventViewFullHolder) row(0);
        assertFalse(card.iLead.isEnabled());
        Spanned conflicts = (Spanned) card.preventingEvents.getText();
        assertTrue(conflicts.toString(), conflicts.toString().contains("История ролевых игр"));
        // The wishes start collapsed behind this label, and a click expands them to the full text.
        assertEquals("Wishes...", card.wishesView.getText().toString());
        card.wishesView.performClick();
        assertTrue(card.wishesView.getText().toString().endsWith("Нужна удобная обувь."));

        // Clicking the conflict's span opens that event's page, and assertSame shows the page got
        // the very instance from the timetable.
        conflicts.getSpans(0, conflicts.length(), ClickableSpan.class)[0].onClick(card.preventingEvents);
        idle();
        assertSame(lecture, ((EventViewFullFragment) current()).event);

        ((EventViewFullHolder) row(0)).roomsView.findViewById(R.id.room).performClick();
        idle();
        RoomViewFragment roomPage = (RoomViewFragment) current();
        assertTrue(roomPage.item.getName().toString().startsWith("Большой зал"));
    }

    @Test
    public void noteIsAddedEditedAndDeletedFromTheEventPage() throws Exception {
        Event event = timeTable.getEventByExternalId(101);
        show(eventPage(event));
        // Row 1 under the card is the add-note row while the event has no note.
        row(1).itemView.performClick();
        idle();
        EditNoteFragment editor = (EditNoteFragment) current();

        // an empty new note is not saved and the editor stays
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        assertSame(editor, current());
        // Nothing was saved, so the in-memory event still has no note.
        assertNull(event.getNote());

        editor.richEdit.setText("Взять блокнот");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        idle();
        assertTrue(current() instanceof EventViewFullFragment);
        assertEquals("Взять блокнот", ((ShowNoteViewHolder) row(1)).textView.getText().toString());
        // The note is written off the main thread, so the test waits for it to appear in the
        // database before restarting.
        assertTrue(TestServer.waitFor(() -> "Взять блокнот".equals(storedNote(event))));
        // After a restart with emptied caches, the note shown must come from the stored row.
        restart();
        show(eventPage(event));
        assertEquals("Взять блокнот", ((ShowNoteViewHolder) row(1)).textView.getText().toString());

        ((ShowNoteViewHolder) row(1)).textView.performClick();
        idle();
        editor = (EditNoteFragment) current();
        assertEquals("Взять блокнот", editor.richEdit.getText().toString());
        editor.richEdit.setText("Взять блокнот и ручку");
        // Leaving the editor with Back saves the changed text, as the wait below shows.
        activity.onBackPressed();
        idle();
        assertTrue(TestServer.waitFor(() -> "Взять блокнот и ручку".equals(storedNote(event))));

        // The note menu is opened first, then its delete item, after which row 1 goes back to the
        // add-note row.
        shadowOf(activity).clickMenuItem(R.id.action_note);
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        idle();
        assertTrue(TestServer.waitFor(() -> stored(event).getNote() == null));
        assertTrue(row(1) instanceof AddNoteViewHolder);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo row decodes its file
    public void photoIsTakenWithTheCameraListedAndOpenedInAViewer() throws Exception {
        // a device's shared storage: mounted, its DCIM folder inside it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Points the storage root at the parent of the public DCIM folder, so both paths lie in
        // one directory tree on the test machine.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        // A fake camera app answering ACTION_IMAGE_CAPTURE and a fake gallery answering
        // ACTION_VIEW for images, so the page's intents resolve.
        addApp(packages, "org.example.camera", MediaStore.ACTION_IMAGE_CAPTURE, null);
        addApp(packages, "org.example.gallery", Intent.ACTION_VIEW, "image/*");
        Event event = timeTable.getEventByExternalId(104);
        show(eventPage(event));
        EventViewFullFragment page = (EventViewFullFragment) current();

        shadowOf(activity).clickMenuItem(R.id.action_add_photo);
        idle();
        // The page asks for write access first; the test grants it and passes the result back to
        // the activity by hand.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) { // the permission request
            camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A content URI of the app's file provider, into which the camera is told to write; the
        // test copies a PNG to page.photoFile in its place.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("ru.jalvitia.konvent.fileprovider", output.getAuthority());
        // the camera writes its photo where it was told
        Files.copy(new File("stubs/server/data/files/place1.png").toPath(), page.photoFile.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The result arrives while the activity is paused, as on return from the camera app, and
        // it resumes after the media row is saved.
        controller.pause();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The new photo is stored as one media file row for this event.
        assertTrue(TestServer.waitFor(() -> Db.getInstance(context).getMediaFileDao().forEvent(event).size() == 1));
        controller.resume();
        idle();

        // The photo row follows the card and the add-note row.
        MediaFileViewHolder photo = (MediaFileViewHolder) row(2);
        photo.imageView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(output, viewer.getData());
        // The viewer gets a read grant for the content URI, since the gallery opens it from
        // outside the app.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void roomPageShowsTheRoomItsEventsAndOpensItsMap() {
        // The first room of event 101, the large hall.
        Room hall = timeTable.getEventByExternalId(101).getRooms().get(0);
        show(PageDescriptions.room(hall));
        RoomViewFragment page = (RoomViewFragment) current();
        RoomFullViewHolder card = (RoomFullViewHolder) row(0);
        assertTrue(card.title.getText().toString().startsWith("Большой зал"));
        // The room page lists the events held there: lecture 102 is in this room and workshop 103
        // is not.
        assertTrue(page.adapter.mValues.contains(timeTable.getEventByExternalId(102)));
        assertFalse(page.adapter.mValues.contains(timeTable.getEventByExternalId(103)));

        // The map image loads asynchronously, so the test waits until it is both visible and has a
        // drawable.
        assertTrue(TestServer.waitFor(() -> card.mapView.getVisibility() == View.VISIBLE
                && card.mapView.getDrawable() != null));
        card.mapView.performClick();
        idle();
        ImageFragment image = (ImageFragment) current();
        // The map opens in an ImageFragment keyed by the place's map file id.
        assertEquals(hall.getPlace().getMapFile().getId(), image.imageId);
        assertTrue(TestServer.waitFor(() -> ((ImageView) image.mRoot.findViewById(R.id.mapView)).getDrawable() != null));
        // turned, the page is built anew in the new window
        recreate();
        // The rebuilt fragment's root view belongs to the new activity, not to the destroyed one.
        assertSame(activity, ((ImageFragment) current()).mRoot.getContext());

        // the downloaded map is still shown once the app starts again
        restart();
        show(PageDescriptions.room(hall));
        RoomFullViewHolder restarted = (RoomFullViewHolder) row(0);
        // Checked without waiting: the map is already on disk after the restart.
        assertEquals(View.VISIBLE, restarted.mapView.getVisibility());
        restarted.mapView.performClick();
        idle();
        assertEquals(hall.getPlace().getMapFile().getId(), ((ImageFragment) current()).imageId);
    }

    @Test
    public void mapPageShowsTheConventMapAndCloseReturns() {
        // Opens the convent map page from its navigation command.
        show(new PageDescription(NavigationManager.CMD_MAP));
        MapFragment map = (MapFragment) current();
        assertTrue(TestServer.waitFor(() -> ((ImageView) map.mRoot.findViewById(R.id.mapView)).getDrawable() != null));
        // turned, the page is built anew in the new window
        recreate();
        assertSame(activity, ((MapFragment) current()).mRoot.getContext());

        // Close leads back to the event list.
        map.closeBtn.performClick();
        idle();
        assertTrue(current() instanceof EventListFragment);
    }

    @Test
    public void changeNotificationOpensTheChangesOfTheUpdate() throws Exception {
        // Both events are marked as ones the user goes to, in the database and in memory, so the
        // update below counts them as selected changes.
        Event moved = timeTable.getEventByExternalId(103);
        Event cancelled = timeTable.getEventByExternalId(104);
        for (Event event : new Event[]{moved, cancelled}) {
            DbTestSupport.write(cb -> Db.writer(context).writeEventIShallGo(event, true, cb));
            event.setiShallGo(true);
        }
        // A version 4 timetable in which the workshop room's first event moves to 15:00–16:30 and
        // its second event is removed.
        JSONObject json = DbTestSupport.sampleJson().put("version", 4);
        JSONArray workshops = json.getJSONArray("places").getJSONObject(0).getJSONArray("rooms")
                .getJSONObject(1).getJSONArray("events");
        workshops.getJSONObject(0).put("timestart", "15:00").put("timeend", "16:30");
        workshops.remove(1);
        TimeTable changed = new TimeTable(timeTable.getConvent(), json, context.getFilesDir());
        // Applying the update compares it with the old timetable and posts a notification with id
        // 7.
        EventManager.getInstance(context).onTimetableUpdated(changed.getConvent(), changed, false);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(TestServer.waitFor(() -> shadowOf(notifications).getNotification(7) != null));
        Notification notification = shadowOf(notifications).getNotification(7);

        // The activity is rebuilt from the notification's content intent, as when the user taps
        // it.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(Main2Activity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup();
        activity = controller.get();
        idle();
        SelectedEventChangedFragment page = (SelectedEventChangedFragment) current();
        // The page's root view is the RecyclerView itself.
        RecyclerView list = (RecyclerView) page.mRoot;
        layout(list);
        assertEquals(2, list.getAdapter().getItemCount());
        StringBuilder shown = new StringBuilder();
        // Collects each row's title and content, one row per line, so a failing assertion prints
        // everything shown.
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            shown.append(((TextView) row.findViewById(R.id.title)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.content)).getText()).append('\n');
        }
        assertTrue(shown.toString(), shown.indexOf("Фехтование для начинающих: xStart time changed from ") >= 0);
        assertTrue(shown.toString(), shown.indexOf("Грим и костюм: Event cancelled") >= 0);
    }

    @Test
    public void whereAmIPageLinksTheBeaconAppOrItsStorePage() {
        // Page 14 shows the where-am-I page.
        show(new PageDescription(14));
        WhereAmIFragment page = (WhereAmIFragment) current();
        RecyclerView list = page.getView().findViewById(R.id.list);
        layout(list);
        TextView message = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message1);
        Spanned text = (Spanned) message.getText();
        // With the beacon app absent, the message carries a single link to its store page.
        URLSpan[] store = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, store.length);
        assertTrue(store[0].getURL().startsWith("https://play.google.com/store/apps/details?id="));

        // Installs a package that has one exported main activity, so the message can offer to open
        // the app.
        PackageInfo beacons = new PackageInfo();
        beacons.packageName = "in.aerem.comconbeacons";
        ActivityInfo main = new ActivityInfo();
        main.packageName = beacons.packageName;
        main.name = beacons.packageName + ".MainActivity";
        main.exported = true;
        beacons.activities = new ActivityInfo[]{main};
        shadowOf(context.getPackageManager()).installPackage(beacons);
        // Tells the adapter to rebind, so it notices the newly installed package.
        page.adapter.beaconUsersUpdated(null);
        layout(list);
        message = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message1);
        text = (Spanned) message.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        // The span starts the activity through the application context, so the start is read from
        // the application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(beacons.packageName, main.name), started.getComponent());

        // Underscores mark runs: "_open_ or _install_ the app" loses its four underscores,
        // becoming "open or install the app", and each of the two runs gets a span.
        text = BleBeaconHelper.prepareSpannedText("_open_ or _install_ the app", new URLSpan("https://example.org"));
        assertEquals("open or install the app", text.toString());
        assertEquals(2, text.getSpans(0, text.length(), CharacterStyle.class).length); // one per run
    }

    @Test
    public void privacyPageShowsThePolicyFromTheAssets() throws Exception {
        show(new PageDescription(NavigationManager.CMD_SHOW_PRIVACY_POLICY));
        WebView webView = current().getView().findViewById(R.id.webView);
        // The page loads the policy from the app's assets through a WebView.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(webView).getLastLoadedUrl());
        byte[] policy = new byte[4096];
        // A single read of up to 4096 bytes; the heading must lie in what that read returns.
        int read = context.getAssets().open("privacy_policy.html").read(policy);
        assertTrue(new String(policy, 0, read, "UTF-8").contains("<h1>Privacy policy</h1>"));
    }

    /**
     * The app started again: the timetable is read back from the database with ORMLite's object
     * caches empty, as in a new process, and the main window opens anew.
     */
    private void restart() {
        controller.pause().stop().destroy();
        BaseDaoImpl.clearAllInternalObjectCaches();
        // Dropping the singleton makes getInstance build a new manager, which loads the timetable
        // from the database.
        EventManager.instance = null;
        EventManager eventManager = EventManager.getInstance(context);
        // Waits until the timetable is loaded and the offline task runner has no tasks left,
        // before the new window opens.
        assertTrue(TestServer.waitFor(() -> eventManager.getTimeTable() != null
                && OfflineModeManager.getInstance(context).tasksRunner.allTasks.isEmpty()));
        controller = Robolectric.buildActivity(Main2Activity.class).setup();
        activity = controller.get();
        idle();
    }

    /** The main window rebuilt by a configuration change, such as turning the device. */
    private void recreate() {
        // The controller tears down and rebuilds the activity; the field takes the new instance.
        activity = controller.recreate().get();
        idle();
    }

    private static PageDescription eventPage(Event event) {
        // Page 4 is the event page, with the event's database id as the third argument.
        return new PageDescription(4, null, event.getId());
    }

    private Event stored(Event event) {
        try {
            // Queries the database afresh; checked exceptions become runtime ones, so this can be
            // used inside waitFor lambdas.
            return Db.getInstance(context).getEventDao().queryForId(event.getId());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String storedNote(Event event) {
        EventNote note = stored(event).getNote();
        if (note == null) return null;
        // Refreshes the note from the database before reading it, so the text comes from the
        // stored row.
        Db.getInstance(context).refresh(note);
        return note.getText();
    }

    private static void addApp(ShadowPackageManager packages, String name, String action, String type) throws Exception {
        // Each fake app gets one activity, named with ".Main" after the package name.
        ComponentName component = new ComponentName(name, name + ".Main");
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents started with startActivity only match filters that include
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) filter.addDataType(type);
        packages.addIntentFilterForActivity(component, filter);
    }

    private void show(PageDescription page) {
        activity.showPage(page);
        idle();
    }

    private void idle() {
        // Runs the tasks queued on the main looper, such as fragment transactions that showPage
        // commits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment current() {
        // contentMain holds whichever page is shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentMain);
    }

    private RecyclerView.ViewHolder row(int position) {
        // The cast works only while the current page is a list page.
        RecyclerView list = ((ItemListFragment2) current()).mRoot.findViewById(R.id.list);
        layout(list);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static void layout(RecyclerView list) {
        // An exact 1000×3000 px layout makes the RecyclerView bind its rows; rows that would fall
        // below that height get no holder, and row() then returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
    }
}
