/*
 * Event list screen built on ItemListFragment2. The list is driven by an immutable-style request
 * carrying the order, conflict marking and full-text terms, and refreshData reloads the adapter
 * from EventManager only when that request differs from the one last loaded. The options menu has
 * a spinner that lists the settings submenu, a search view whose text of three or more characters
 * becomes the fts filter, and order and conflict-marking items that each replace request and
 * refresh. refreshData also shows a notice for a konvent whose end date has passed.
 * ignoreFtsChange mutes search callbacks while the fragment is paused.
 */
package ru.jalvitia.konvent.fragments;

import android.app.SearchManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import java.time.LocalDate;

import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.TaskRunnable;
import ru.jalvitia.konvent.adapters.FlatternedMenuAdapter;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.manager.AppPreferences;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.model.PageDescriptions;
import ru.jalvitia.konvent.util.IntEnums;
import ru.jalvitia.konvent.util.Util;

public class EventListFragment extends ItemListFragment2 {
    /**
     * True between onPause and onResume; while it is set, search text changes neither alter
     * request nor reload the list.
     */
    public boolean ignoreFtsChange;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // request can be null here. Conflict marking is restored from the "markAllEventConflicts"
        // preference, and the returned request replaces the old one.
        if (request != null) {
            request = request.setAllConflicts(
                    AppPreferences.getInstance(getActivity()).preferences
                            .getBoolean("markAllEventConflicts", false));
        }

    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.events_list, menu);

        MenuItem settingsMenuItem = menu.findItem(R.id.action_settings);
        // The settings item's action view is a Spinner, filled with the items that
        // FlatternedMenuAdapter lists for it.
        Spinner s = (Spinner) settingsMenuItem.getActionView();
        ArrayAdapter<FlatternedMenuAdapter.MenuItemWrapper> adapter
                = new FlatternedMenuAdapter(getActivity(), settingsMenuItem);
        s.setAdapter(adapter);

        // The popup background is resolved in two steps: the theme's spinner style first, then
        // popupBackground inside that style.
        int spinnerStyleId = Util.getResIdFromAttribute(adapter.getContext(), android.R.attr.spinnerStyle);
        ContextThemeWrapper popupContext = new ContextThemeWrapper(adapter.getContext(), spinnerStyleId);
        int popupBackgroundId = Util.getResIdFromAttribute(popupContext, android.R.attr.popupBackground);
        Drawable popupBackground = ContextCompat.getDrawable(popupContext, popupBackgroundId);
        s.setPopupBackgroundDrawable(popupBackground);

        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                FlatternedMenuAdapter adapter = (FlatternedMenuAdapter) parent.getAdapter();
                FlatternedMenuAdapter.MenuItemWrapper item = adapter.getItem(position);
                if (item == null) return;
                FlatternedMenuAdapter.MenuItemWrapper currItem = adapter.getItem(position);
                // For an exclusive checkable item, each exclusive sibling in its parent menu is
                // unchecked first, then the item is checked. Siblings are found by MenuItem
                // identity among adapter.items.
                if (currItem.isExclusiveCheckable()) {
                    int size = currItem.parentMenu.size();
                    for (int i = 0; i < size; i++) {
                        MenuItem menuItem = currItem.parentMenu.getItem(i);
                        FlatternedMenuAdapter.MenuItemWrapper wrapper = null;
                        for (FlatternedMenuAdapter.MenuItemWrapper wrapper1 : adapter.items) {
                            if (wrapper1 != null && wrapper1.mItem == menuItem) {
                                wrapper = wrapper1;
                                break;
                            }
                        }
                        if (wrapper != null && wrapper.isExclusiveCheckable()) {
                            wrapper.mItem.setChecked(false);
                        }
                    }
                    // Unchecking all siblings first leaves exactly one checked item in the group.
                    currItem.setChecked(true);
                }
                // The chosen entry is then handled just like a normal menu selection.
                onOptionsItemSelected(item.mItem);
            }

            @Override
            public final void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(getActivity().SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // If the menu gives no SearchView, one is created and attached to the item.
        if (searchView == null) {
            searchView = new SearchView(s.getContext());
            searchItem.setActionView(searchView);
        }
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // An existing fts filter is restored: the search item is expanded and the words are joined
        // with spaces into the query without submitting it.
        if (request != null && request.fts != null) {
            searchItem.expandActionView();
            // the expand listener is set below, so the host is asked for the Up arrow here
            mListener.requestActionHomeAsUp(true);
            searchView.setQuery(TextUtils.join(" ", request.fts), false);

            handler.post(new TaskRunnable(this, 2));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public final boolean onQueryTextSubmit(final String query) {
                return false;
            }

            @Override
            public final boolean onQueryTextChange(final String newText) {
                if (ignoreFtsChange) return false;
                // Fewer than three characters clears the filter; for example, "ab" shows all
                // events and "abc" filters them.
                if (newText.length() < 3) {
                    request = request.setFts(null);
                    refreshData();
                } else {
                    request = request.setFts(newText);
                    Db.getInstance(getActivity()).ftsEventsForIds(new String[]{newText});
                    refreshData();
                }
                return true;
            }
        });

        // Expanding the search shows the Up arrow through mListener, and collapsing it hides the
        // arrow again.
        MenuItemCompat.OnActionExpandListener listener = new MenuItemCompat.OnActionExpandListener() {
            @Override
            public final boolean onMenuItemActionExpand(final MenuItem item) {
                mListener.requestActionHomeAsUp(true);
                return true;
            }

            @Override
            public final boolean onMenuItemActionCollapse(final MenuItem item) {
                mListener.requestActionHomeAsUp(false);
                return true;
            }
        };

        MenuItemCompat.setOnActionExpandListener(searchItem, listener);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_orderDate:
                if (request == null) return false;
                // The order codes are 1 for date, 2 for place and 3 for section.
                // onPrepareOptionsMenu reads IntEnums.ordinal of the order as 0, 1 and 2 for the
                // same items.
                request = request.setOrder(1);
                refreshData();
                return true;
            case R.id.action_orderPlace:
                if (request == null) return false;
                request = request.setOrder(2);
                refreshData();
                return true;
            case R.id.action_orderSection:
                if (request == null) return false;
                request = request.setOrder(3);
                refreshData();
                return true;
            case R.id.action_markAllConflictsEventList:
                // The new checked state is saved to the preference that onCreate reads, so it
                // survives recreation.
                item.setChecked(!item.isChecked());
                AppPreferences.getInstance(getActivity()).preferences.edit()
                        .putBoolean("markAllEventConflicts", item.isChecked()).apply();
                request = request.setAllConflicts(item.isChecked());
                refreshData();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onResume() {
        // The flag is cleared before super.onResume, so query changes during and after resuming
        // are handled.
        ignoreFtsChange = false;
        super.onResume();
    }

    @Override
    public final void onPause() {
        ignoreFtsChange = true;
        super.onPause();
    }

    @Override
    public final void refreshData() {
        // show the notice about an ended konvent unless it was hidden within the last day
        topMessageViewHolder.root.setVisibility(View.GONE);
        long hideTime = PreferenceManager.getDefaultSharedPreferences(topMessageViewHolder.root.getContext())
                .getLong("hideOldKonventTime", 0L);
        // 86400000 ms is 24 hours. With no saved hide time the value is 0, so the check passes.
        if (System.currentTimeMillis() - hideTime >= 86400000L) {
            TimeTable timeTable = EventManager.getInstance(topMessageViewHolder.root.getContext()).getTimeTable();
            if (timeTable != null) {
                Konvent konvent = timeTable.getConvent();
                if (konvent != null && konvent.getDateEnd() != null
                        && konvent.getDateEnd().isBefore(LocalDate.now())) {
                    topMessageViewHolder.root.setVisibility(View.VISIBLE);
                }
            }
        }

        // Reloads when the request differs from the one last loaded; onlySelected requests always
        // reload.
        if (!request.equals(currentRequest) || request.onlySelected) {
            EventManager manager = EventManager.getInstance(mRoot.getContext());

            List rooms = null;
            // Ordinal 1 groups by rooms and ordinal 2 by timetable categories; any other order
            // passes null.
            switch (IntEnums.ordinal(request.order)) {
                case 1: {
                    rooms = manager.getRooms();
                    break;
                }
                case 2: {
                    TimeTable timetable = manager.getTimeTable();
                    rooms = timetable != null ? timetable.getCategories() : null;
                    break;
                }
            }

            // The time zone is set before setItems, so the new items are formatted in it.
            adapter.timeZoneId = PageDescriptions.getZoneId(timeZoneSelection);
            adapter.setItems(
                    manager.getEvents(request),
                    request,
                    rooms);

            currentRequest = request;
        } else {
            // With the same request, only a changed time zone redraws the current items.
            if (!adapter.timeZoneId.equals(PageDescriptions.getZoneId(timeZoneSelection))) {
                adapter.timeZoneId = PageDescriptions.getZoneId(timeZoneSelection);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The check marks are rebuilt from request each time: the order items are all cleared,
        // then the current one is checked.
        setMenuItemChecked(menu, R.id.action_markAllConflictsEventList, request.allConflicts);
        setMenuItemChecked(menu, R.id.action_orderDate, false);
        setMenuItemChecked(menu, R.id.action_orderPlace, false);
        setMenuItemChecked(menu, R.id.action_orderSection, false);
        switch (IntEnums.ordinal(request.order)) {
            case 0:
                setMenuItemChecked(menu, R.id.action_orderDate, true);
                break;
            case 1:
                setMenuItemChecked(menu, R.id.action_orderPlace, true);
                break;
            case 2:
                setMenuItemChecked(menu, R.id.action_orderSection, true);
                break;
        }
    }
}
