/*
 * Starts Main2Activity and drives the convent chooser dialog it shows under the tag "dialog",
 * while a TestServer rule answers the app's requests. One test picks the single listed convent and
 * checks that its timetable is downloaded once, that it is stored as the selection and loaded into
 * EventManager, and that the event list replaces the dialog. The other makes the convent list
 * request fail and checks that an error alert takes the chooser's place and nothing is selected.
 */
package ru.jalvitia.konvent.dialog.chooseconvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.Main2Activity;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.fragments.EventListFragment;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.server.TestServer;

/**
 * The convent chooser of the first start, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseConventTest {
    @Rule
    public final TestServer testServer = new TestServer();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** Clicks the row of the list at position, laying the list out first if it has no rows yet. */
    public static void clickRow(RecyclerView list, int position) {
        // Runs 100 ms of main looper work first so that pending adapter updates reach the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // No holder means the list has not been laid out yet; it is measured at exactly 1000 px
        // wide and up to 2000 px tall, then laid out at its measured height so the rows are bound.
        if (holder == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1000, list.getMeasuredHeight());
            holder = list.findViewHolderForAdapterPosition(position);
        }
        // Throws NullPointerException if position is still not bound after the layout.
        holder.itemView.performClick();
    }

    @Test
    public void pickingAConventDownloadsItsTimetableSavesItAndShowsItsEvents() {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class, new Intent(context, Main2Activity.class)).setup().get();
        ChooseConventFragment chooser = (ChooseConventFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ConventRecyclerViewAdapter adapter = (ConventRecyclerViewAdapter) chooser.binder.list.getAdapter();
        // Waits until the list holds exactly one entry and that entry is not null.
        assertTrue(TestServer.waitFor(() -> adapter.mValues.size() == 1 && adapter.mValues.get(0) != null));
        assertEquals("Летний конвент", ((Konvent) adapter.mValues.get(0)).getDisplayName());
        // No page is shown before a convent is picked.
        assertNull(activity.getCurrentFragment());

        clickRow(chooser.binder.list, 0);

        assertTrue(TestServer.waitFor(() -> activity.getCurrentFragment() instanceof EventListFragment));
        // Exactly one download, so the pick neither skips nor repeats the timetable request.
        assertEquals(1, testServer.server.getHits("/konvent/1/timetable"));
        // The pick is stored as the selected convent in preferences.
        assertEquals(1, Konvent.loadFromPreferences(context).getExternalId());
        assertEquals(1, EventManager.getInstance(context).getTimeTable().getConvent().getExternalId());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void aFailingServerWithNothingCachedClosesTheChooserWithAnError() {
        // Set before the activity is built, so the very first list request already fails.
        testServer.server.fail("/api/konvent");
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class, new Intent(context, Main2Activity.class)).setup().get();

        assertTrue(TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // The alert carries the list loading error string.
        assertEquals(context.getString(R.string.errorLoadingKonventsList), shadowOf(error).getMessage().toString());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        // With the list failed and no pick made, no convent is stored as selected.
        assertFalse(Konvent.loadFromPreferences(context) != null);
    }
}
