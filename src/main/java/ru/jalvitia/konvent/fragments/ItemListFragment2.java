/*
 * Shows one page of items in a RecyclerView and lets the user switch the time zone and the past
 * and today-only filters from the options menu. onCreate settles the time zone selection and the
 * filter request. onViewCreated builds the list and adapter and starts observing the timetable.
 * refreshData then fills the adapter according to the page kind. Menu toggles save to shared
 * preferences, replace the request object and refresh the data. Item clicks are passed to the host
 * listener as new page descriptions.
 */
package ru.jalvitia.konvent.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;

import java.util.ArrayList;
import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.adapters.DividerFilterItemDecoration;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Category;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.db.model.SignificantTimetableUpdate;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.manager.AppPreferences;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.model.EventShowOptions;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.konvent.model.PageDescriptions;
import ru.jalvitia.konvent.offline.IndexedObserver;
import ru.jalvitia.konvent.util.IntEnums;
import ru.jalvitia.konvent.viewholder.OldKonventViewHolder;
import ru.jalvitia.lib.model.ItemBase;
import ru.jalvitia.lib.util.Util;

/**
 * Adapter is bound by an unchecked cast from the MyItemRecyclerViewAdapter created in
 * onViewCreated. Subclasses can swap the layout manager and the refresh logic.
 */
public class ItemListFragment2<Adapter extends MyItemRecyclerViewAdapter> extends PageViewFragment
        implements MyItemRecyclerViewAdapter.AdapterListener, OldKonventViewHolder.ActivityHolder {

    /**
     * Root of the inflated list. It is null until onViewCreated runs, and refreshData and the menu
     * code take their context from it.
     */
    public View mRoot;
    public Adapter adapter;
    public OldKonventViewHolder topMessageViewHolder;
    /**
     * Reset to null on every resume; nothing else in this class assigns it.
     */
    public EventShowOptions currentRequest;



    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment.
     */
    public final Handler handler = new Handler();

    /**
     * Tries the fragment's context, then its activity, then the root view's context. It returns
     * null only when the fragment is detached and has no view yet.
     */
    public final Context getSafeContext(){
        Context context = getContext();
        if (context != null) return context;
        context = getActivity();
        if (context != null) return context;
        return mRoot != null ? mRoot.getContext() : null;
    }

    /**
     * Mandatory no-argument constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ItemListFragment2() {
        // Required so the options menu callbacks below are delivered to this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // 1 selects the konvent's zone and 2 the device's zone, as the icons and toasts below
            // show. This runs after super.onCreate, so when an activity is present the preference
            // replaces any selection taken from the page arguments.
            if (sharedPreferences.getBoolean("useTimezone", true)) {
                timeZoneSelection = 1;
            } else {
                timeZoneSelection = 2;
            }
        }

        // A request saved before recreation wins over the one from the arguments. Menu toggles
        // replace the request, so this keeps them across rotation.
        if (savedInstanceState != null && savedInstanceState.containsKey("request")) {
            request = (EventShowOptions) savedInstanceState.getSerializable("request");
        }
        // Falls back to the filter options stored in app preferences when neither the arguments
        // nor the saved state carried a request.
        if (request == null) {
            request = AppPreferences.getInstance(getActivity()).getEventShowOptions();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_list, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRoot = view;
        Context context = mRoot.getContext();
        topMessageViewHolder = new OldKonventViewHolder(mRoot.findViewById(R.id.messageView), this);

        RecyclerView recyclerView = mRoot.findViewById(R.id.list);

        RecyclerView.LayoutManager layoutManager = createLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The layout manager's class is passed on, so a subclass that overrides
        // createLayoutManager also changes how the adapter works with it.
        adapter = (Adapter) new MyItemRecyclerViewAdapter(context, page, getViewLifecycleOwner(), this, layoutManager.getClass());

        // The adapter formats times with the zone that matches the current selection.
        adapter.timeZoneId = PageDescriptions.getZoneId(timeZoneSelection);

        RecyclerView.ItemDecoration itemDecoration = new DividerFilterItemDecoration(mRoot.getContext());
        Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.h_spacer);
        // A missing divider drawable stops view creation here rather than leaving the decoration
        // without a divider.
        if (divider == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        ((DividerFilterItemDecoration) itemDecoration).mDivider = divider;

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Hides the soft keyboard as soon as the user starts dragging the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Util.hideKeyboard(mRoot);
                }
            }
        });


        // Tied to the view lifecycle, so the observer is removed when the view is destroyed and
        // registered again with the next view.
        EventManager.getInstance(mRoot.getContext()).timetableLiveData.observe(getViewLifecycleOwner(), new IndexedObserver(this, 3));
    }

    /**
     * Overridable hook; the base list is a plain vertical LinearLayoutManager.
     */
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    public void refreshData() {
         // Page 0 has no data to load. This also returns before mRoot is read.
         if(page == 0) {
             return;
        }
        EventManager eventManager = EventManager.getInstance(mRoot.getContext());

        // Only ordinals 2, 10 and 12 load data here; for any other page kind the adapter keeps its
        // contents.
        switch (IntEnums.ordinal(page)) {
            case 2:
                adapter.setItems(eventManager.getRooms(), request, null);
                break;
            case 10:
                TimeTable timeTable = eventManager.getTimeTable();
                // Without a timetable an empty list is set instead of querying the database.
                adapter.setItems(
                        timeTable == null ? new ArrayList<>(0) : Db.getInstance(eventManager.context).getOrgInfoList(timeTable.getConvent()),
                        null, null);
                break;
            case 12:
                if(eventManager.getTimeTable() != null) {
                    Konvent convent = eventManager.getTimeTable().getConvent();
                    if(convent != null) {
                        List<SignificantTimetableUpdate> timetableUpdates = Db.getInstance(mRoot.getContext()).getTimetableUpdates(convent);
                        // Both lists are replaced in place. When there is no timetable or konvent,
                        // they keep their previous contents.
                        adapter.mValues.clear();
                        adapter.mPureValues.clear();
                        if(timetableUpdates != null) {
                            adapter.mValues.addAll(timetableUpdates);
                            adapter.mPureValues.addAll(timetableUpdates);
                        }
                    }
                }
                break;
        }
    }




    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current request, which may have been replaced by the menu toggles, so onCreate
        // can restore it.
        outState.putSerializable("request", request);

    }

    /**
     * Reloads the data and then redraws every row, since refreshData does not always notify the
     * adapter itself.
     */
    public final void onIVisitChanged() {
        refreshData();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemClicked(@NonNull ItemBase item) {
        // Clicks are ignored while the fragment is detached. Item types other than the three below
        // are ignored too.
        if (mListener != null) {
            if (item instanceof Event) {
                mListener.showPage(new PageDescription(request, item.getItemId(), timeZoneSelection));
            } else if (item instanceof Room) {
                mListener.showPage(PageDescriptions.room((Room) item));
            } else if (item instanceof Category) {
                AppPreferences preferences = AppPreferences.getInstance(getActivity());
                int categoryId = ((Category) item).getId();
                // For example, a category with id 7 opens an event list filtered to category 7.
                // Its past and today-only flags are taken from preferences, not from the current
                // request.
                mListener.showPage(PageDescriptions.events(new EventShowOptions(false, preferences.getShowPast(), 1,
                        preferences.getOnlyToday(), false, new int[]{categoryId}, null, null)));
            }
        }
    }

    @Override
    public void onResume() {
        // The data is reloaded before the base resume runs, so the list is filled when the
        // fragment becomes active.
        currentRequest = null;
        refreshData();
        super.onResume();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Checkmarks are taken from the current request rather than preferences, so they match
        // what the list shows.
        setMenuItemChecked(menu, R.id.action_showPast, request.showPast);
        setMenuItemChecked(menu, R.id.action_onlyToday, request.onlyToday);

        MenuItem menuItem = menu.findItem(R.id.menu_timezone);
        if (menuItem != null) {
            TimeTable timeTable = EventManager.getInstance(mRoot.getContext()).getTimeTable();
            ZoneId konventZoneId = timeTable == null || timeTable.getConvent() == null ? null : timeTable.getConvent().getTimeZone();
            // The zone toggle is hidden when there is no timetable or konvent, the konvent has no
            // zone, or its zone equals the device's, since switching would change nothing.
            boolean showTimezone = konventZoneId != null && !konventZoneId.equals(ZoneId.systemDefault());
            if (showTimezone) {
                setTimezoneIcon(menuItem, timeZoneSelection);
            } else {
                menuItem.setVisible(false);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_timezone: {
                // Flips between 1 (konvent zone) and 2 (device zone) and tells the user which one
                // is now in use.
                if (timeZoneSelection == 1) {
                    timeZoneSelection = 2;
                    Toast.makeText(getSafeContext(), R.string.useUserTimezone, Toast.LENGTH_SHORT).show();
                } else {
                    timeZoneSelection = 1;
                    Toast.makeText(getSafeContext(), R.string.useKonventTimezone, Toast.LENGTH_SHORT).show();
                }
                setTimezoneIcon(item, timeZoneSelection);

                // Only reloads the data. The base refreshData does not change the adapter's
                // timeZoneId, which was set in onViewCreated.
                refreshData();

                return true;
            }
            case R.id.action_onlyToday: {
                // The item's checked state is flipped by hand and then read back as the new value.
                item.setChecked(!item.isChecked());
                AppPreferences.getInstance(getActivity()).preferences.edit().putBoolean("onlyToday", item.isChecked()).apply();
                // A new EventShowOptions is built instead of changing the old one. getPage
                // compares requests by reference, so the new object makes it report an updated
                // page.
                if (request != null && request.onlyToday != item.isChecked()) {
                    request = new EventShowOptions(request.onlySelected, request.showPast, request.order, item.isChecked(),
                            request.allConflicts, request.categoryIds, request.fts, request.ftsPatterns);
                }
                refreshData();
                return true;
            }
            case R.id.action_showPast: {
                item.setChecked(!item.isChecked());
                AppPreferences.getInstance(getActivity()).preferences.edit().putBoolean("showPast", item.isChecked()).apply();

                if (request != null && request.showPast != item.isChecked()) {
                    request = new EventShowOptions(request.onlySelected, item.isChecked(), request.order, request.onlyToday,
                            request.allConflicts, request.categoryIds, request.fts, request.ftsPatterns);
                }

                refreshData();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Selection 1 shows the konvent icon. Any other value shows an icon for the device's current
     * whole-hour UTC offset.
     */
    public final void setTimezoneIcon(MenuItem item, int timeZoneSelection) {
        if (item == null) return;
        if (timeZoneSelection == 1) {
            item.setIcon(R.drawable.timezone_konvent);
        } else {
            ZoneId zoneId = ZoneId.systemDefault();
            int iconId;
            ZoneOffset offset = zoneId.getRules().getOffset(Instant.now());
            // Integer division truncates toward zero. UTC+5:30 (19800 s) gives 5 and UTC-3:30
            // (-12600 s) gives -3. Zones outside -12 to +12, such as +13, reach the default
            // branch.
            switch (offset.getTotalSeconds() / 3600) {
                case -12:
                    iconId = R.drawable.timezone_m12;
                    break;
                case -11:
                    iconId = R.drawable.timezone_m11;
                    break;
                case -10:
                    iconId = R.drawable.timezone_m10;
                    break;
                case -9:
                    iconId = R.drawable.timezone_m9;
                    break;
                case -8:
                    iconId = R.drawable.timezone_m8;
                    break;
                case -7:
                    iconId = R.drawable.timezone_m7;
                    break;
                case -6:
                    iconId = R.drawable.timezone_m6;
                    break;
                case -5:
                    iconId = R.drawable.timezone_m5;
                    break;
                case -4:
                    iconId = R.drawable.timezone_m4;
                    break;
                case -3:
                    iconId = R.drawable.timezone_m3;
                    break;
                case -2:
                    iconId = R.drawable.timezone_m2;
                    break;
                case -1:
                    iconId = R.drawable.timezone_m1;
                    break;
                case 0:
                    iconId = R.drawable.timezone_utc;
                    break;
                case 1:
                    iconId = R.drawable.timezone_p1;
                    break;
                case 2:
                    iconId = R.drawable.timezone_p2;
                    break;
                case 3:
                    iconId = R.drawable.timezone_p3;
                    break;
                case 4:
                    iconId = R.drawable.timezone_p4;
                    break;
                case 5:
                    iconId = R.drawable.timezone_p5;
                    break;
                case 6:
                    iconId = R.drawable.timezone_p6;
                    break;
                case 7:
                    iconId = R.drawable.timezone_p7;
                    break;
                case 8:
                    iconId = R.drawable.timezone_p8;
                    break;
                case 9:
                    iconId = R.drawable.timezone_p9;
                    break;
                case 10:
                    iconId = R.drawable.timezone_p10;
                    break;
                case 11:
                    iconId = R.drawable.timezone_p11;
                    break;
                case 12:
                    iconId = R.drawable.timezone_p12;
                    break;
                default:
                    iconId = R.drawable.timezone_unknown;
                    break;
            }
            item.setIcon(iconId);
        }
    }

    /**
     * Menu items that are not present in the menu are skipped silently.
     */
    public final void setMenuItemChecked(Menu menu, int menuItemId, boolean isChecked) {
        MenuItem item = menu.findItem(menuItemId);
        if (item != null) {
            item.setChecked(isChecked);
        }
    }
}
