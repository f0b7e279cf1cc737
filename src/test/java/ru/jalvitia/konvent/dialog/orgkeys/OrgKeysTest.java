/*
 * Opens Main2Activity on the settings page and drives the org key list dialog that the "keys"
 * preference opens, with a TestServer rule behind the network calls. A key is added, edited,
 * swiped away, brought back with the snackbar's action and then swiped away for good, each step
 * checked against both the adapter and OrgKeyDao. The clipboard path and the refusal of blank and
 * duplicate keys are checked in the edit dialog found under "dialog2". The last test checks that
 * closing the list fetches the convent list once more and that the chooser then offers two
 * convents without fetching again.
 */
package ru.jalvitia.konvent.dialog.orgkeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.Main2Activity;
import ru.jalvitia.konvent.activity.NavigationManager;
import ru.jalvitia.konvent.databinding.FragmentEditOrgKeyBinding;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.OrgKey;
import ru.jalvitia.konvent.dialog.chooseconvent.ChooseConventFragment;
import ru.jalvitia.konvent.dialog.chooseconvent.ConventRecyclerViewAdapter;
import ru.jalvitia.konvent.fragments.SettingsFragment;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.konvent.server.TestServer;

/**
 * The org keys dialog as the settings page opens it, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgKeysTest {
    @Rule
    public final TestServer testServer = new TestServer();
    private Context context;
    private SettingsFragment settings;
    private FragmentManager fragments;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class,
                Main2Activity.getIntent(context, new PageDescription(NavigationManager.CMD_SHOW_PREFERENCES))).setup().get();
        // Lets the activity attach the settings fragment before getCurrentFragment is asked for
        // it.
        idle();
        settings = (SettingsFragment) activity.getCurrentFragment();
        fragments = activity.getSupportFragmentManager();
    }

    private static void idle() {
        // Runs main looper work posted up to 500 ms ahead, including delayed posts such as dialog
        // transactions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private OrgKeyListFragment openKeys() {
        settings.findPreference("keys").performClick();
        idle();
        // The key list opens under the tag "dialog"; the edit dialog opened from it uses
        // "dialog2".
        return (OrgKeyListFragment) fragments.findFragmentByTag("dialog");
    }

    private FragmentEditOrgKeyBinding editDialog() {
        idle();
        EditOrgKeyFragment edit = (EditOrgKeyFragment) fragments.findFragmentByTag("dialog2");
        // The edit dialog keeps its binding as a tag on its root view; null means no edit dialog
        // is showing.
        return edit == null ? null : (FragmentEditOrgKeyBinding) edit.getView().getTag(R.id.dataBinding);
    }

    private List<OrgKey> storedKeys() {
        // Reads straight from Db, so what was stored is checked separately from what the adapter
        // shows.
        return Db.getInstance(context).getOrgKeyDao().list(false);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A spec of 0 means size 0 in UNSPECIFIED mode, so the list measures freely; the 1000 by
        // 1000 layout then binds the rows before the holder is asked for.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void keyIsAddedEditedSwipedAwayAndBackThenAwayForGood() {
        OrgKeyListFragment keys = openKeys();
        keys.binder.addButton.performClick();
        FragmentEditOrgKeyBinding add = editDialog();
        // Typed with spaces on both sides; the stored key below comes back trimmed.
        add.orgKeyEditText.setText(" MASTER-2027 ");
        add.commentEditText.setText("seminar");
        add.okButton.performClick();
        assertTrue(TestServer.waitFor(() -> keys.adapter.getItemCount() == 1));
        assertEquals("MASTER-2027", storedKeys().get(0).getKey());
        assertNull(fragments.findFragmentByTag("dialog2"));

        row(keys.binder.list, 0).itemView.performClick();
        FragmentEditOrgKeyBinding edit = editDialog();
        assertEquals("MASTER-2027", edit.orgKeyEditText.getText().toString());
        edit.commentEditText.setText("masters");
        edit.okButton.performClick();
        assertTrue(TestServer.waitFor(() -> fragments.findFragmentByTag("dialog2") == null));
        assertEquals("masters", storedKeys().get(0).getComment());
        // The row's second child shows the comment, so the edit reaches the list as well as the
        // database.
        assertEquals("masters", ((TextView) ((ViewGroup) row(keys.binder.list, 0).itemView).getChildAt(1)).getText().toString());
        assertEquals(1, keys.adapter.getItemCount());

        // while the row slides either way, the background reaches under it by the corner offset
        SwipeToDeleteCallback swipe = new SwipeToDeleteCallback(keys.adapter);
        // With dX 30 the background's right edge is at the row's left plus 30 plus
        // backgroundCornerOffset; with dX -30 its left edge is at the row's right minus 30 minus
        // that offset.
        RecyclerView.ViewHolder holder = row(keys.binder.list, 0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        swipe.onChildDraw(canvas, keys.binder.list, holder, 30, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        assertEquals(holder.itemView.getLeft() + 30 + swipe.backgroundCornerOffset, swipe.bgRect.right, 0);
        swipe.onChildDraw(canvas, keys.binder.list, holder, -30, 0, ItemTouchHelper.ACTION_STATE_SWIPE, true);
        assertEquals(holder.itemView.getRight() - 30 - swipe.backgroundCornerOffset, swipe.bgRect.left, 0);

        // The adapter drops the row at once, while the database delete runs on the writer's
        // thread.
        swipe.onSwiped(holder, ItemTouchHelper.LEFT);
        assertEquals(0, keys.adapter.getItemCount());
        // the key is deleted on the writer's thread; the main looper's clock stands still, so the
        // snackbar stays
        for (long end = System.currentTimeMillis() + 15000; !storedKeys().isEmpty() && System.currentTimeMillis() < end; ) {
            // Spins on the real clock for up to 15 seconds, because idling the main looper would
            // advance its clock and let the snackbar time out.
            Thread.yield();
        }
        assertTrue(storedKeys().isEmpty());
        // Runs the posted work that shows the snackbar, so its action view can be found.
        shadowOf(Looper.getMainLooper()).idle();
        // The undo action stores the key again and brings its row back.
        keys.getDialog().getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        assertTrue(TestServer.waitFor(() -> storedKeys().size() == 1));
        assertEquals(1, keys.adapter.getItemCount());

        // A swipe the other way deletes it too.
        swipe.onSwiped(row(keys.binder.list, 0), ItemTouchHelper.RIGHT);
        assertTrue(TestServer.waitFor(() -> storedKeys().isEmpty()));
        assertEquals(0, keys.adapter.getItemCount());
        // Advances main looper time by 5 seconds, so the snackbar times out; the key stays
        // deleted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(storedKeys().isEmpty());
    }

    @Test
    public void aKeyComesFromTheClipboardAndAnEmptyOrADuplicateKeyIsRefused() {
        // Set before the list opens so the dialog finds the key when it checks the clipboard.
        context.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("key", "MASTER-2027"));
        OrgKeyListFragment keys = openKeys();
        // what the dialog's window hears when it takes the focus (not sent to dialogs here)
        keys.focusChangedListener.onWindowFocusChanged(true);
        // Once focused with a key on the clipboard, the button for adding it is shown.
        assertEquals(View.VISIBLE, keys.binder.addFromClipButton.getVisibility());
        keys.binder.addFromClipButton.performClick();
        FragmentEditOrgKeyBinding fromClip = editDialog();
        assertEquals("MASTER-2027", fromClip.orgKeyEditText.getText().toString());
        fromClip.okButton.performClick();
        assertTrue(TestServer.waitFor(() -> keys.adapter.getItemCount() == 1));
        // With the clipboard's key stored, the button is hidden again.
        assertEquals(View.GONE, keys.binder.addFromClipButton.getVisibility());

        keys.binder.addButton.performClick();
        FragmentEditOrgKeyBinding add = editDialog();
        // Spaces only count as empty: the layout shows the enter-key error and nothing is saved.
        add.orgKeyEditText.setText("  ");
        add.okButton.performClick();
        assertEquals(context.getString(R.string.shouldEnterKey), add.orgKeyEditLayout.getError().toString());
        add.orgKeyEditText.requestFocus();
        add.orgKeyEditText.setText("MASTER-2027");
        // New text clears the error.
        assertNull(add.orgKeyEditLayout.getError());
        add.okButton.performClick();
        idle();
        // A duplicate is refused with a toast, the edit dialog stays open and no second key is
        // stored.
        assertEquals("Уже есть такой ключ", ShadowToast.getTextOfLatestToast());
        assertNotNull(fragments.findFragmentByTag("dialog2"));
        assertEquals(1, storedKeys().size());
    }

    @Test
    public void closingTheKeysFetchesTheConventsAgainAndTheChooserOffersTheUnlockedOne() {
        OrgKeyListFragment keys = openKeys();
        keys.binder.addButton.performClick();
        FragmentEditOrgKeyBinding add = editDialog();
        add.orgKeyEditText.setText("MASTER-2027");
        add.okButton.performClick();
        assertTrue(TestServer.waitFor(() -> keys.adapter.getItemCount() == 1));
        // Taken after the key is added, so only the request made on dismiss is counted.
        int listed = testServer.server.getHits("/api/konvent");

        keys.dismiss();
        // conventsUpdated is set once the fetch triggered by closing the list has finished.
        assertTrue(TestServer.waitFor(() -> settings.conventsUpdated));
        assertEquals(listed + 1, testServer.server.getHits("/api/konvent"));

        settings.findPreference("prefKonvent").performClick();
        idle();
        ChooseConventFragment chooser = (ChooseConventFragment) fragments.findFragmentByTag("dialog");
        ConventRecyclerViewAdapter adapter = (ConventRecyclerViewAdapter) chooser.binder.list.getAdapter();
        // The new key adds convent 2 to the list.
        assertEquals(2, adapter.getItemCount());
        assertTrue(((Konvent) adapter.mValues.get(0)).getExternalId() == 2 || ((Konvent) adapter.mValues.get(1)).getExternalId() == 2);
        // The chooser uses the list just fetched and makes no request of its own.
        assertEquals(listed + 1, testServer.server.getHits("/api/konvent"));
    }
}
