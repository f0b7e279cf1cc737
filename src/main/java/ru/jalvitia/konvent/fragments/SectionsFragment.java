/*
 * Shows the timetable's categories as a checkable list, where the user can pick several and then
 * open the events page filtered to them. The shared ItemListCheckHolder tracks the checked items
 * and calls onItemsSelectionChanged with the new and previous counts. That callback recolors the
 * action bar, toggles the up arrow and invalidates the menu, so the show action appears only while
 * something is checked. Back press clears a non-empty selection instead of leaving the page. The
 * selection survives recreation under the "selection" bundle key.
 */
package ru.jalvitia.konvent.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.IBackPressedListener;
import ru.jalvitia.konvent.activity.Main2Activity;
import ru.jalvitia.konvent.db.model.Category;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.manager.AppPreferences;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.model.EventShowOptions;
import ru.jalvitia.konvent.model.PageDescriptions;
import ru.jalvitia.konvent.viewholder.ItemListCheckHolder;

/**
 * A fragment representing a list of sections whose items can be checked.
 */
public class SectionsFragment extends ItemListFragment2 implements IBackPressedListener {
    /**
     * Created in onCreate and shared with the adapter in refreshData; lifecycle methods null-check
     * it because they may run before it exists.
     */
    public ItemListCheckHolder checkedItemListCheckHolder;

    public SectionsFragment() {
    }

    @Override
    public boolean handleBackPressed() {
        if(checkedItemListCheckHolder.getCheckedCount() > 0) {
            // The count is read before clearing so the callback gets a non-zero previous count and
            // sees the change to zero.
            int count = checkedItemListCheckHolder.getCheckedCount();
            checkedItemListCheckHolder.checkedItems.clear();
            // Reports the drop to zero so the action bar returns to its unselected look; the back
            // press is consumed and the page stays.
            onItemsSelectionChanged(0, count);
            adapter.notifyDataSetChanged();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the selection written by onSaveInstanceState after recreation.
        if(savedInstanceState != null && savedInstanceState.containsKey("selection")) {
            int[] selection = savedInstanceState.getIntArray("selection");
            checkedItemListCheckHolder = new ItemListCheckHolder(this::onItemsSelectionChanged, selection);
        } else {
            checkedItemListCheckHolder = new ItemListCheckHolder(this::onItemsSelectionChanged);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.sections_list, menu);
    }

    // previousCount == -1 forces the action bar to be refreshed
    public void onItemsSelectionChanged(int count, int previousCount) {
        // Refreshes only when the selection crosses between empty and non-empty, or when forced
        // with -1. For example 2→3 does nothing, 1→0 refreshes, and 3 with previous -1 refreshes.
        if(((count == 0) != (previousCount == 0) || previousCount == -1) && getActivity() instanceof Main2Activity) {
            Main2Activity activity = ((Main2Activity) getActivity());
            activity.getDelegate().invalidateOptionsMenu();
            ActionBar supportActionBar = activity.getSupportActionBar();
            if(supportActionBar != null) {
                supportActionBar.setBackgroundDrawable(new ColorDrawable(
                        count == 0 ?
                                0xFF212121 : 0xFF525252));
            }
            // The up arrow shows while anything is checked.
            activity.setHomeAsUp(count > 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_show) {
            // The checked items are passed as the event filter, together with the onlyToday and
            // showPast preferences.
            int[] selection = checkedItemListCheckHolder.getCheckedItems();
            AppPreferences preferences = AppPreferences.getInstance(getActivity());
            boolean onlyToday = preferences.getOnlyToday();
            boolean showPast = preferences.getShowPast();
            mListener.showPage(PageDescriptions.events(new EventShowOptions(false, showPast, 1, onlyToday, false,
                    selection, null, null)));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if(checkedItemListCheckHolder != null) {
            // Forces the unselected action bar look before leaving, so the next page does not
            // inherit the selection colors. The checked items themselves are kept.
            onItemsSelectionChanged(0, -1);
        }
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        boolean selected = checkedItemListCheckHolder != null && checkedItemListCheckHolder.getCheckedCount() > 0;
        // The show action is visible only while at least one item is checked.
        menu.findItem(R.id.action_show).setVisible(selected);
    }

    @Override
    public void onResume() {
        super.onResume();
        // restore the action bar state for the current selection
        if(checkedItemListCheckHolder != null) {
            // Forced refresh with the real count re-applies the selection look that onPause
            // removed.
            onItemsSelectionChanged(checkedItemListCheckHolder.getCheckedCount(), -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(checkedItemListCheckHolder != null) {
            outState.putIntArray("selection", checkedItemListCheckHolder.getCheckedItems());
        }
    }

    @Override
    public void refreshData() {
        // Rebuilds both adapter lists from the current timetable. With no timetable both lists end
        // up empty.
        EventManager eventManager = EventManager.getInstance(mRoot.getContext());
        TimeTable timetable = eventManager.getTimeTable();
        List<Category> categories = timetable == null ? null : timetable.getCategories();

        // The adapter gets the same check holder, so its checks and this fragment's selection stay
        // one state.
        adapter.sectionListHolder = checkedItemListCheckHolder;
        adapter.request = request;
        adapter.mValues.clear();
        adapter.mPureValues.clear();
        if(categories != null) {
            adapter.mValues.addAll(categories);
            adapter.mPureValues.addAll(categories);
        }
    }

}
