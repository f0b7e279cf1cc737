/*
 * Drives Main2Activity under Robolectric against the TestServer rule, asserting page number,
 * action bar title, checked drawer item and toasts. Most tests first store a convent with
 * TestServer.chooseConvent, then start the activity with start, which sets it up and idles the
 * main looper. The helpers stand in for the user: tapDrawerItem clicks menu item views,
 * clickToolbarNavigation clicks the toolbar's button, and drawFrames draws the window while
 * advancing the looper clock so drawer slides finish. Because the looper's clock only moves when
 * idled, each action is followed by idle or drawFrames before its result is checked.
 */
package ru.jalvitia.konvent.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuView;
import androidx.core.view.GravityCompat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.OrgKey;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.konvent.offline.OfflineModeManager;
import ru.jalvitia.konvent.server.TestServer;
import ru.jalvitia.konvent.util.UiUtil;

/**
 * The app's start, its main window, drawer navigation and the deep link, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {
    @Rule
    public final TestServer testServer = new TestServer();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private static Main2Activity start(Intent intent) {
        // setup() runs create, start and resume; the idle after it lets posted fragment work land,
        // so page() sees the first page.
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Lets the main looper run for a second of its clock (transactions, animations). */
    private static void idle() {
        // Advances the paused main looper's clock, running every task due within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Draws the window frame by frame for a second, so the drawer's slide runs to its end. */
    private static void drawFrames(Main2Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Relies on the decor view having been laid out by setup; a zero width or height would
        // make createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Ten draws 100 ms apart: drawing is what steps the drawer's animation on.
        for (int i = 0; i < 10; i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static int page(Main2Activity activity) {
        PageDescription page = UiUtil.getPageForFragment(activity.getCurrentFragment());
        // 0 stands for a current fragment that has no page description.
        return page == null ? 0 : page.page;
    }

    private static CharSequence title(Main2Activity activity) {
        return activity.getSupportActionBar().getTitle();
    }

    private static void clickToolbarNavigation(Main2Activity activity) {
        // Every ImageButton child of the toolbar is clicked; the navigation button is one.
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            View child = activity.toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        drawFrames(activity);
    }

    /** Taps the drawer's item as a user does. */
    private static void tapDrawerItem(Main2Activity activity, int id) {
        // Child 0 of the NavigationView holds the menu rows, and only rows laid out as child views
        // are found, which is why the test that taps every item asks for a tall screen.
        ViewGroup menuView = (ViewGroup) activity.navigationView.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View child = menuView.getChildAt(i);
            if (child instanceof MenuView.ItemView && ((MenuView.ItemView) child).getItemData().getItemId() == id) {
                child.performClick();
                idle();
                return;
            }
        }
        // Names the id by its resource entry so a failure is readable.
        fail("no drawer item " + activity.getResources().getResourceEntryName(id));
    }

    private static Intent deepLink(String link) {
        // ACTION_VIEW with the link as data and an explicit component, as the system delivers a
        // tapped link.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link), RuntimeEnvironment.getApplication(), Main2Activity.class);
    }

    @Test
    public void chosenConventShowsTheEventsPageWithItsTitleAndTheDrawerCounts() {
        // The returned timetable gives the expected counts for the drawer titles.
        TimeTable timeTable = TestServer.chooseConvent(context, 1);
        Main2Activity activity = start(new Intent(context, Main2Activity.class));

        assertEquals(1, page(activity));
        assertEquals("Konvent", title(activity));
        assertEquals(R.id.nav_events, activity.navigationView.getCheckedItem().getItemId());
        assertEquals("Events (" + timeTable.getEvents().size() + ")",
                activity.navigationView.getMenu().findItem(R.id.nav_events).getTitle().toString());
        // My events counts the events with isiVisit set; requiring more than zero keeps the count
        // from passing trivially.
        long selected = timeTable.getEvents().stream().filter(Event::isiVisit).count();
        assertTrue(selected > 0);
        assertEquals("My events (" + selected + ")", activity.navigationView.getMenu().findItem(R.id.nav_selected_events).getTitle().toString());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void drawerItemsOpenTheirPagesAndBackReturnsThenLeaves() {
        TestServer.chooseConvent(context, 1);
        Main2Activity activity = start(new Intent(context, Main2Activity.class));
        // Each row: drawer item id, expected page number, and a title string resource, or 0 where
        // the title is not checked.
        int[][] items = {
                {R.id.nav_selected_events, 1, R.string.selectedEvents},
                {R.id.nav_places, 3, R.string.auditories},
                {R.id.nav_categories, 10, 0},
                {R.id.nav_orgInfo, 11, 0},
                {R.id.nav_updates, 13, 0},
                {R.id.nav_settings, 8, R.string.settings},
                {R.id.nav_privacy_policy, 12, R.string.privacy_policy},
                {R.id.nav_map, 2, 0},
        };
        // Each tap stacks a page; map comes last because it hides the toolbar.
        for (int[] item : items) {
            tapDrawerItem(activity, item[0]);
            assertEquals(item[1], page(activity));
            if (item[2] != 0) {
                assertEquals(activity.getString(item[2]), title(activity));
            }
            assertEquals(item[0], activity.navigationView.getCheckedItem().getItemId());
        }
        // the map page hides the toolbar
        assertFalse(activity.getSupportActionBar().isShowing());

        // Back from the map returns to privacy policy, shows the toolbar again and moves the
        // drawer check back.
        activity.onBackPressed();
        idle();
        assertEquals(12, page(activity));
        assertEquals("Privacy policy", title(activity));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(R.id.nav_privacy_policy, activity.navigationView.getCheckedItem().getItemId());

        // Seven more presses walk back through settings, updates, org info, categories, places and
        // selected events to the events page, which also has page number 1.
        for (int i = 0; i < items.length - 1; i++) {
            activity.onBackPressed();
            idle();
        }
        assertEquals(1, page(activity));
        assertEquals("Konvent", title(activity));
        assertFalse(activity.isFinishing());
        // With no page left behind, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toolbarButtonOpensTheDrawerOnAPageAndGoesUpFromADetailPage() {
        TimeTable timeTable = TestServer.chooseConvent(context, 1);
        Main2Activity activity = start(new Intent(context, Main2Activity.class));

        // drawFrames inside the helper lets the slide end, so isDrawerOpen reports true.
        clickToolbarNavigation(activity);
        assertTrue(activity.drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // Back with the drawer open closes the drawer instead of leaving.
        activity.onBackPressed();
        drawFrames(activity);
        assertFalse(activity.drawer.isDrawerOpen(GravityCompat.START));

        int eventId = timeTable.getEvents().get(0).getId();
        // Page 4 with an event id opens its detail page; the title becomes the event name and the
        // toolbar button becomes an up arrow.
        activity.showPage(new PageDescription(4, eventId));
        idle();
        assertEquals(4, page(activity));
        assertEquals(timeTable.getEvents().get(0).getName().toString(), title(activity).toString());
        assertTrue(activity.isHomeAsUp);

        // On a detail page the same button goes up to page 1 rather than opening the drawer.
        clickToolbarNavigation(activity);
        assertEquals(1, page(activity));
        assertFalse(activity.isHomeAsUp);
        assertFalse(activity.drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void deepLinkAddsAnOrgKeyThenUpdatesItsCommentAndABadOneSaysSo() {
        // Counted before the link, so the wait below sees a fetch made after the key was added.
        int listed = testServer.server.getHits("/api/konvent");
        ActivityController<Main2Activity> controller =
                Robolectric.buildActivity(Main2Activity.class, deepLink("https://timetable.example/code/MASTER-2027/seminar")).setup();
        assertTrue(TestServer.waitFor(() -> ShadowToast.showedToast("Key MASTER-2027 added (seminar)")));
        OrgKey key = Db.getInstance(context).getOrgKeyDao().findByKey("MASTER-2027");
        assertEquals("seminar", key.getComment());
        // the convent list is fetched again with the new key
        assertTrue(TestServer.waitFor(() -> testServer.server.getHits("/api/konvent") > listed
                && Db.getInstance(context).getKonventDao().byExternalId(2, false) != null));

        // The same key with a new comment updates the stored key instead of adding one.
        controller.newIntent(deepLink("https://timetable.example/code/MASTER-2027/masters"));
        assertTrue(TestServer.waitFor(() -> ShadowToast.showedToast("Key MASTER-2027 updated (masters)")));
        assertEquals("masters", Db.getInstance(context).getOrgKeyDao().findByKey("MASTER-2027").getComment());

        // An empty key is rejected at once; the toast is checked without waiting.
        controller.newIntent(deepLink("https://timetable.example/code/"));
        assertTrue(ShadowToast.showedToast(context.getString(R.string.badKey)));
    }

    @Test
    public void timetableCheckWithNothingNewSaysSoAloneAndAFailedWishesDownloadSaysNothing() {
        TimeTable timeTable = TestServer.chooseConvent(context, 1);
        Main2Activity activity = start(new Intent(context, Main2Activity.class));
        // Cleared so only toasts raised by the checks below count.
        ShadowToast.reset();
        ViewGroup messagesView = activity.findViewById(R.id.messagesView);
        List<String> shown = new ArrayList<>();
        // Records each message view added to messagesView; removals are ignored, so shown keeps
        // messages after they leave.
        messagesView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                shown.add(((TextView) child).getText().toString());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        EventManager eventManager = EventManager.getInstance(context);
        // Baseline, so exactly one new wishes fetch can be awaited.
        int wishesHits = testServer.server.getHits("/konvent/1/wishes");

        // the check finds the same version, then fetches the wishes
        eventManager.updateTimetable(timeTable.getConvent(), false);
        assertTrue(TestServer.waitFor(() -> testServer.server.getHits("/konvent/1/wishes") == wishesHits + 1
                && OfflineModeManager.getInstance(context).tasksRunner.allTasks.isEmpty()));
        // Waiting until the messages are gone ensures shown holds every message of this check.
        assertTrue(TestServer.waitFor(() -> messagesView.getChildCount() == 0));
        assertEquals(Arrays.asList(activity.getString(R.string.timetableUpdatedNoChanges)), shown);

        // the wishes download fails at both addresses
        shown.clear();
        // Both the wishes path and the second address fail, so neither download succeeds.
        testServer.server.fail("/konvent/1/wishes");
        testServer.server.fail("/1/wishes.json");
        eventManager.updateWishes(timeTable.getConvent());
        assertTrue(TestServer.waitFor(() -> testServer.server.getHits("/1/wishes.json") == 1));
        // Half a second of wall time for any late message or toast to appear before asserting none
        // did.
        long until = System.currentTimeMillis() + 500;
        TestServer.waitFor(() -> System.currentTimeMillis() > until);
        assertEquals(Collections.emptyList(), shown);
        assertNull(ShadowToast.getLatestToast());
    }
}
