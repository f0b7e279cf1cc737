/*
 * Acts as the app's single host screen: a navigation drawer plus one content container where every
 * page is shown as a fragment on the back stack. Pages are described by PageDescription values;
 * showPage turns one into a fragment, commits it and records it as the activity's intent, and
 * onBackStackChanged later reads the top fragment's page back to set the title, up arrow, action
 * bar visibility and drawer selection. At creation the activity registers itself with the
 * EventManager singleton as a weak timetable listener, and onTimeTableUpdated refreshes drawer
 * counts, the header logo and status messages. Incoming intents carry either a serialized page or
 * a link that stores an organizer key through the database writer.
 */
package ru.jalvitia.konvent.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.databinding.ActivityMain2Binding;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.OrgKey;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.db.writer.IWriteDbCallback;
import ru.jalvitia.konvent.dialog.chooseconvent.ChooseConventFragment;
import ru.jalvitia.konvent.fragments.EventListFragment;
import ru.jalvitia.konvent.fragments.EventViewFullFragment;
import ru.jalvitia.konvent.fragments.ITitleFragment;
import ru.jalvitia.konvent.fragments.ImageFragment;
import ru.jalvitia.konvent.fragments.ItemListFragment2;
import ru.jalvitia.konvent.fragments.MapFragment;
import ru.jalvitia.konvent.fragments.PrivacyPolicyFragment;
import ru.jalvitia.konvent.fragments.RoomViewFragment;
import ru.jalvitia.konvent.fragments.SectionsFragment;
import ru.jalvitia.konvent.fragments.SelectedEventChangedFragment;
import ru.jalvitia.konvent.fragments.SettingsFragment;
import ru.jalvitia.konvent.fragments.whereami.WhereAmIFragment;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.manager.DbWriterStateListener;
import ru.jalvitia.konvent.manager.ResultCallback;
import ru.jalvitia.konvent.manager.TokenStatusListener;
import ru.jalvitia.konvent.manager.KonventsManager;
import ru.jalvitia.konvent.manager.TimetableUpdateListeners;
import ru.jalvitia.konvent.manager.TimetableUpdatedListener;
import ru.jalvitia.konvent.manager.UpdateEvent;
import ru.jalvitia.konvent.model.EventShowOptions;
import ru.jalvitia.konvent.model.Message;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.konvent.model.PageDescriptions;
import ru.jalvitia.konvent.notes.EditNoteFragment;
import ru.jalvitia.konvent.permissions.IPermissionListener;
import ru.jalvitia.konvent.permissions.PermissionManager;
import ru.jalvitia.konvent.permissions.PermissionRequest;
import ru.jalvitia.konvent.util.IntEnums;
import ru.jalvitia.konvent.util.UiUtil;
import ru.jalvitia.konvent.viewholder.DownlodableImageViewHolder;

public class Main2Activity extends MyActivityBase implements TimetableUpdatedListener, IFragmentInteractionListener, FragmentManager.OnBackStackChangedListener {
    /**
     * Exists only so initVectorResources runs once when the class is initialized, before any
     * instance is built; the stored value is always 0.
     */
    private static final int initialized = initVectorResources();

    // Allows vector drawables to be loaded from resources on older platforms.
    private static int initVectorResources() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        return 0;
    }

    public static Main2Activity getActivity(Context context) {
        // Unwraps ContextWrapper layers via getBaseContext until an Activity appears, e.g. a theme
        // wrapper around this activity is unwrapped once; the first Activity found ends the
        // search, so any other activity type gives null, and so does a chain that ends without
        // reaching an Activity.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                if (context instanceof Main2Activity) {
                    return (Main2Activity) context;
                }
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The Intent that opens the page in Main2Activity (useIntent reads it).
     */
    public static Intent getIntent(Context context, PageDescription pageDescription) {
        Intent intent = new Intent(context, Main2Activity.class);
        // The key ".ma.page" is the one useIntent looks for, and the page is read back there with
        // getSerializableExtra, so PageDescription has to stay Serializable.
        intent.putExtra(".ma.page", pageDescription);
        return intent;
    }

    /**
     * Shows the page in the Main2Activity of the context, or starts Main2Activity with it.
     */
    public static void showPage(Context context, PageDescription pageDescription) {
        Main2Activity activity = getActivity(context);
        // When the context already belongs to this activity the page is shown in place, so no new
        // activity instance is started.
        if (activity != null) {
            activity.showPage(pageDescription);
            return;
        }
        Intent intent = getIntent(context, pageDescription);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise Android rejects the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Assigned in onCreate once every required view is found; the later code dereferences it
     * without null checks.
     */
    public ActivityMain2Binding binding;

    /**
     * Wraps the logo image in the drawer header; onTimeTableUpdated sets its image from the
     * current convent.
     */
    public DownlodableImageViewHolder navLoogoView;

    public NavigationManager navigationManager;

    /**
     * Registered with the database writer in onStart.
     */
    public final DbWriterStateListener writeDbListener = new DbWriterStateListener(this, 1);

    @Override
    public final void closeCurrentFragment() {
        // Pops only when more than one entry exists, so the first page shown always stays and the
        // content area is never left empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public final void requestActionHomeAsUp(boolean homeAsUp) {
        // A request for the up arrow is applied directly; a request to drop it is not forced but
        // recomputed from the page of the current fragment.
        if (homeAsUp) {
            setHomeAsUp(true);
            return;
        }
        PageDescription pageForFragment = UiUtil.getPageForFragment(getCurrentFragment());
        if (pageForFragment != null) {
            setHomeAsUp(UiUtil.isHomeAsUp(pageForFragment.page));
        }
    }

    @Override
    public final void onBackPressed() {
        boolean isDrawerOpen;
        DrawerLayout drawerLayout = this.drawer;
        if (drawerLayout != null) {
            isDrawerOpen = drawerLayout.isDrawerOpen(GravityCompat.START);
        } else {
            isDrawerOpen = false;
        }
        // An open drawer absorbs the back press before the fragment or back stack see it.
        if (isDrawerOpen) {
            this.drawer.closeDrawer(GravityCompat.START);
            return;
        }
        Fragment currentFragment = getCurrentFragment();
        // The current fragment gets the next chance and consumes the press by returning true from
        // handleBackPressed.
        if ((currentFragment instanceof IBackPressedListener) && ((IBackPressedListener) currentFragment).handleBackPressed()) {
            return;
        }
        // With a single back stack entry the activity finishes instead of popping, because popping
        // would leave an empty content container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    /**
     * Runs after every back stack change, including pops, so the title, up arrow, action bar and
     * drawer always follow whichever fragment is now on top; a fragment with no page description
     * leaves them unchanged.
     */
    public final void onBackStackChanged() {
        boolean isMapPage;
        CharSequence title;
        Fragment currentFragment = getCurrentFragment();
        PageDescription pageForFragment = UiUtil.getPageForFragment(currentFragment);
        if (pageForFragment != null) {
            setHomeAsUp(UiUtil.isHomeAsUp(pageForFragment.page));
            // A fragment's own title takes priority; the switch below only fills in a title when
            // it is null.
            if (currentFragment instanceof ITitleFragment) {
                title = ((ITitleFragment) currentFragment).getTitle();
            } else {
                title = null;
            }
            if (title == null) {
                int ordinal = IntEnums.ordinal(pageForFragment.page);
                if (ordinal == 0) {
                    EventShowOptions eventShowOptions = pageForFragment.eventShowOptions;
                    int titleId = R.string.app_name;
                    // For ordinal 0 the title depends on the options, e.g. onlySelected true gives
                    // the selected events string and anything else, including null options, gives
                    // the app name.
                    if (eventShowOptions != null && eventShowOptions.onlySelected) {
                        titleId = R.string.selectedEvents;
                    }
                    title = getString(titleId);
                } else if (ordinal == 2) {
                    title = getString(R.string.auditories);
                } else if (ordinal == 3) {
                    // an event or room removed by a timetable update leaves no title
                    Event event = EventManager.getInstance(this).getEventById(pageForFragment.itemId);
                    title = event == null ? null : event.getName();
                } else if (ordinal == 4) {
                    Room room = EventManager.getInstance(this).getRoomById(pageForFragment.itemId);
                    title = room == null ? null : room.getName();
                } else if (ordinal == 7) {
                    title = getString(R.string.settings);
                } else if (ordinal == 8) {
                    title = getString(R.string.timetableChanges);
                } else if (ordinal != 11) {
                    if (ordinal == 13) {
                        title = getString(R.string.where_am_i);
                    }
                } else {
                    title = getString(R.string.privacy_policy);
                }
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(title);
                // Only ordinal 1 hides the action bar; every other page shows it again, so
                // returning from that page restores the bar.
                if (IntEnums.ordinal(pageForFragment.page) == 1) {
                    isMapPage = true;
                } else {
                    isMapPage = false;
                }
                if (isMapPage) {
                    getSupportActionBar().hide();
                } else {
                    getSupportActionBar().show();
                }
            }
            this.navigationManager.updateNavForPage(pageForFragment);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventManager eventManager = EventManager.getInstance(this);
        eventManager.activity = this;
        TimetableUpdateListeners timetableUpdateListeners = eventManager.updateListeners;
        // Scans the weak references and adds this activity only when none already points to it, so
        // a repeated onCreate on the same instance does not register it twice.
        Iterator<WeakReference<TimetableUpdatedListener>> it = timetableUpdateListeners.timetableUpdateListeners.iterator();
        while (true) {
            if (!it.hasNext()) {
                timetableUpdateListeners.timetableUpdateListeners.add(new WeakReference<>(this));
                break;
            } else if (it.next().get() == this) {
                break;
            }
        }
        setContentView(R.layout.activity_main2);
        // A separate copy of the layout is inflated to check each required view; missingId always
        // holds the id of the first view not found, which the exception at the end reports.
        View rootView = getLayoutInflater().inflate(R.layout.activity_main2, null, false);
        int missingId = R.id.appBarLayout;
        if (ViewBindings.findChildViewById(rootView, R.id.appBarLayout) != null) {
            missingId = R.id.contentMain;
            if (ViewBindings.findChildViewById(rootView, R.id.contentMain) != null) {
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;
                AppCompatImageView appCompatImageView = ViewBindings.findChildViewById(rootView, R.id.dbWriteStatusView);
                if (appCompatImageView != null) {
                    // The drawer layout is looked up but not required, unlike the other views
                    // checked here.
                    DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, R.id.drawer_layout);
                    if (ViewBindings.findChildViewById(rootView, R.id.messagesView) != null) {
                        NavigationView navigationView = ViewBindings.findChildViewById(rootView, R.id.nav_view);
                        if (navigationView != null) {
                            if (ViewBindings.findChildViewById(rootView, R.id.toolbar) != null) {
                                this.binding = new ActivityMain2Binding(coordinatorLayout, appCompatImageView, navigationView);
                                setContentView(coordinatorLayout);
                                ImageView imageView = this.binding.navView.getHeaderView(0).findViewById(R.id.navLogo);
                                this.navLoogoView = new DownlodableImageViewHolder(imageView);
                                this.navigationManager = new NavigationManager(this, this.navigationView);
                                this.binding.dbWriteStatusView.setVisibility(View.GONE);
                                // Restored state, or an intent that opened a page, means a
                                // fragment is already or about to be in place, so only the drawer
                                // and up arrow are synced to it.
                                if (bundle != null || useIntent(getIntent())) {
                                    Fragment currentFragment = getCurrentFragment();
                                    if (currentFragment != null) {
                                        PageDescription pageForFragment = UiUtil.getPageForFragment(currentFragment);
                                        this.navigationManager.updateNavForPage(pageForFragment);
                                        setHomeAsUp(UiUtil.isHomeAsUp(pageForFragment.page));
                                    }
                                } else if (Konvent.loadFromPreferences(this) == null) {
                                    ChooseConventFragment.newInstance(true, true, false).show(getSupportFragmentManager(), "dialog");
                                } else {
                                    showPage(PageDescriptions.events(false, this));
                                    this.navigationView.setCheckedItem(R.id.nav_events);
                                }
                                TimeTable timeTable = EventManager.getInstance(this).getTimeTable();
                                if (timeTable != null) {
                                    timeTable.getConvent();
                                }
                                // Calls the update handler once at startup so the drawer counts,
                                // header logo and org info item reflect the timetable already
                                // loaded.
                                onTimeTableUpdated(UpdateEvent.Loaded, EventManager.getInstance(this).getTimeTable());
                                // Registered last, after the first page is shown, so setting up
                                // the initial page does not run onBackStackChanged.
                                getSupportFragmentManager().addOnBackStackChangedListener(this);
                                return;
                            }
                            missingId = R.id.toolbar;
                        } else {
                            missingId = R.id.nav_view;
                        }
                    } else {
                        missingId = R.id.messagesView;
                    }
                } else {
                    missingId = R.id.dbWriteStatusView;
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // the manager keeps the activity only while it lives
        EventManager eventManager = EventManager.getInstance(this);
        // The reference is cleared only if it still points here, so a newer instance that set
        // itself in its own onCreate keeps its registration.
        if (eventManager.activity == this) eventManager.activity = null;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The return value of useIntent is ignored here, since the activity already has its page
        // and needs no fallback.
        useIntent(intent);
    }

    /**
     * Each drawer item opens its page (NavigationManager.updateNavForPage maps the pages back).
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_events) {
            showPage(PageDescriptions.events(false, this));
        } else if (id == R.id.nav_selected_events) {
            showPage(PageDescriptions.events(true, this));
        } else if (id == R.id.nav_map) {
            showPage(new PageDescription(NavigationManager.CMD_MAP));
        } else if (id == R.id.nav_places) {
            showPage(new PageDescription(NavigationManager.CMD_SHOW_AREAS));
        } else if (id == R.id.nav_categories) {
            showPage(new PageDescription(NavigationManager.CMD_SHOW_CATEGORIES));
        } else if (id == R.id.nav_orgInfo) {
            // This item and nav_where_am_i use raw page values instead of NavigationManager
            // constants.
            showPage(new PageDescription(11));
        } else if (id == R.id.nav_updates) {
            showPage(new PageDescription(NavigationManager.CMD_SHOW_UPDATES));
        } else if (id == R.id.nav_where_am_i) {
            showPage(new PageDescription(14));
        } else if (id == R.id.nav_settings) {
            showPage(new PageDescription(NavigationManager.CMD_SHOW_PREFERENCES));
        } else if (id == R.id.nav_privacy_policy) {
            showPage(new PageDescription(NavigationManager.CMD_SHOW_PRIVACY_POLICY));
        }
        // The drawer is closed after every selection, including an item id that matches none of
        // the branches above.
        this.drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for the PermissionManager request code are handled; the expected list stays
        // untouched and nothing happens when it is null.
        if (requestCode == PermissionManager.PERMISSION_REQUEST) {
            AbstractCollection<PermissionRequest> list = PermissionManager.expectedPermissions;
            if (list != null) {
                // Each result is matched by permission string to the first PermissionRequest with
                // that name; results with no matching request are skipped.
                for (int i = 0; i < grantResults.length; i++) {
                    String permission = permissions[i];
                    Iterator<PermissionRequest> it = list.iterator();
                    PermissionRequest permissionRequest = null;
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        PermissionRequest next = it.next();
                        if (next.permission.equals(permission)) {
                            permissionRequest = next;
                            break;
                        }
                    }
                    if (permissionRequest != null) {
                        // A grant calls onGranted(false) on the request; any other result notifies
                        // every listener of the request through onRejected.
                        switch (grantResults[i]) {
                            case PackageManager.PERMISSION_GRANTED:
                                permissionRequest.onGranted(false);
                                break;
                            default:
                                Iterator<IPermissionListener> it2 = permissionRequest.permissionListeners.iterator();
                                while (it2.hasNext()) {
                                    it2.next().onRejected(permissionRequest);
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Attached at every start so the writer state listener follows each visible period of the
        // activity.
        Db.writer(this).addListener(this.writeDbListener);
    }

    /**
     * Handles each update by its UpdateEvent ordinal: 1 and 2 report an error, 5 reports no
     * changes, 0 refreshes the logo, shows an update message and recounts everything, 4 recounts
     * without the message, 3 only recounts selected events, and any other ordinal only posts the
     * task.
     */
    public final void onTimeTableUpdated(UpdateEvent updateEvent, TimeTable timeTable) {
        // The same variable later holds the org info count; it stays 0 when there is no current
        // timetable, which hides that drawer item.
        int i = 0;
        this.handler.post(new TaskRunnable(this, i));
        int ordinal = updateEvent.ordinal();
        if (!(ordinal == 1 || ordinal == 2)) {
            if (ordinal != 0 && ordinal != 3) {
                if (ordinal != 4) {
                    if (ordinal == 5) {
                        new Message(this.binding.navView, R.string.timetableUpdatedNoChanges).show();
                        return;
                    }
                    return;
                }
            }
            if (ordinal == 0) {
                if (timeTable != null) {
                    this.navLoogoView.setImage(timeTable.getConvent().getNavLogoFile(), this);
                }
                new Message(this.binding.navView, R.string.timetableUpdated).show();
            }
            // Ordinal 3 skips this block and goes straight to the selected events count at the
            // end.
            if (ordinal != 3) {
                EventManager eventManager = EventManager.getInstance(this);
                EventShowOptions eventShowOptions = new EventShowOptions(false, false, true);
                TimeTable currentTimeTable = eventManager.getTimeTable();
                // Counts events from the timetable held by EventManager, not the one passed in;
                // with no timetable the count is 0 and the plain title is shown.
                setNavMenuItemCount(R.id.nav_events, R.string.events, currentTimeTable == null ? 0 : currentTimeTable.getEvents(eventShowOptions).size());
                if (timeTable != null) {
                    this.navLoogoView.setImage(timeTable.getConvent().getNavLogoFile(), this);
                }
                if (currentTimeTable != null) {
                    // Counts the org info records stored for the current convent, which decides
                    // both the badge number and whether the item is visible.
                    i = Db.getInstance(eventManager.context).getOrgInfoDao().count(currentTimeTable.getConvent(), false);
                }
                MenuItem orgInfoItem = this.navigationView.getMenu().findItem(R.id.nav_orgInfo);
                if (orgInfoItem != null) {
                    if (i > 0) {
                        setNavMenuItemCount(R.id.nav_orgInfo, R.string.orgInfoTitle, i);
                        orgInfoItem.setVisible(true);
                    } else {
                        orgInfoItem.setVisible(false);
                    }
                }
            }
        } else {
            this.handler.post(new TaskRunnable(this, i));
            Lifecycle.State state = getLifecycle().getCurrentState();
            // The error message appears only while the activity is started or resumed;
            // FailUpdateSecondary picks the secondary error text and the other error case the
            // primary one.
            if (state == Lifecycle.State.RESUMED || state == Lifecycle.State.STARTED) {
                new Message(this.binding.navView, updateEvent == UpdateEvent.FailUpdateSecondary ? R.string.errorUpdatingTimetableSecondary : R.string.errorUpdatingTimetablePrimary).show();
                return;
            }
            return;
        }
        EventManager eventManager = EventManager.getInstance(this);
        EventShowOptions selectedOptions = new EventShowOptions(true, false, true);
        TimeTable currentTimeTable = eventManager.getTimeTable();
        // Reached for ordinals 0, 3 and 4; the selected count is recomputed from EventManager's
        // current timetable with the onlySelected option set.
        setNavMenuItemCount(R.id.nav_selected_events, R.string.selectedEvents, currentTimeTable == null ? 0 : currentTimeTable.getEvents(selectedOptions).size());
    }

    /**
     * A count of 0 shows the bare title, any other count appends it in parentheses with the
     * default locale, e.g. title text plus 12 becomes "text (12)"; an item missing from the menu
     * is left alone.
     */
    public final void setNavMenuItemCount(int itemId, int titleId, int count) {
        MenuItem menuItem = this.navigationView.getMenu().findItem(itemId);
        if (menuItem != null) {
            String title = getResources().getString(titleId);
            if (count == 0) {
                menuItem.setTitle(title);
            } else {
                menuItem.setTitle(String.format(Locale.getDefault(), "%s (%d)", title, count));
            }
        }
    }

    @Override
    public final void showPage(PageDescription pageDescription) {
        boolean isMapPage;
        Fragment fragment;
        ItemListFragment2 itemListFragment2;
        PageDescription pageForFragment = UiUtil.getPageForFragment(getCurrentFragment());
        // Asking for the page already on top does nothing, which keeps duplicate entries off the
        // back stack.
        if (!(pageForFragment != null && pageForFragment.equals(pageDescription))) {
            // Replaces the activity's intent with one for this page, so the intent always
            // describes the last page requested.
            setIntent(getIntent(this, pageDescription));
            switch (IntEnums.ordinal(pageDescription.page)) {
                case 0:
                    itemListFragment2 = new EventListFragment();
                    fragment = itemListFragment2;
                    itemListFragment2.setPage(pageDescription);
                    break;
                case 1:
                    fragment = new MapFragment();
                    break;
                case 2:
                    itemListFragment2 = new ItemListFragment2<>();
                    fragment = itemListFragment2;
                    itemListFragment2.setPage(pageDescription);
                    break;
                case 3:
                    // An event id that no longer resolves produces no fragment, so nothing is
                    // committed, but the action bar is still updated below.
                    if (EventManager.getInstance(this).getEventById(pageDescription.itemId) != null) {
                        EventViewFullFragment eventViewFullFragment = new EventViewFullFragment();
                        fragment = eventViewFullFragment;
                        eventViewFullFragment.setPage(pageDescription);
                        break;
                    }
                    fragment = null;
                    break;
                case 4:
                    EventManager.getInstance(this).getRoomById(pageDescription.itemId);
                    RoomViewFragment roomViewFragment = new RoomViewFragment();
                    fragment = roomViewFragment;
                    roomViewFragment.setPage(pageDescription);
                    break;
                case 5:
                    fragment = ImageFragment.newInstance(pageDescription.itemId, null);
                    break;
                case 12:
                    itemListFragment2 = new ItemListFragment2<>();
                    fragment = itemListFragment2;
                    itemListFragment2.setPage(pageDescription);
                    break;
                case 7:
                    fragment = new SettingsFragment();
                    break;
                case 8:
                    Bundle bundle = new Bundle();
                    bundle.putInt("updateId", pageDescription.itemId);
                    fragment = new SelectedEventChangedFragment();
                    fragment.setArguments(bundle);
                    break;
                case 9:
                    SectionsFragment sectionsFragment = new SectionsFragment();
                    fragment = sectionsFragment;
                    sectionsFragment.setPage(pageDescription);
                    break;
                case 10:
                    itemListFragment2 = new ItemListFragment2<>();
                    fragment = itemListFragment2;
                    itemListFragment2.setPage(pageDescription);
                    break;
                case 11:
                    fragment = new PrivacyPolicyFragment();
                    break;
                case 13:
                    fragment = new WhereAmIFragment();
                    break;
                case 14:
                    EditNoteFragment editNoteFragment = new EditNoteFragment();
                    fragment = editNoteFragment;
                    editNoteFragment.setPage(pageDescription);
                    break;
                default:
                    fragment = null;
                    break;
            }
            if (fragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // This check uses the raw page value, not IntEnums.ordinal; for 6 or 7 the
                // fragment is added on top of the current one instead of replacing it.
                int page = pageDescription.page;
                if (page == 6 || page == 7) {
                    transaction.add(R.id.contentMain, fragment);
                } else {
                    transaction.replace(R.id.contentMain, fragment);
                }
                // Every page goes onto the back stack, which is why closeCurrentFragment and
                // onBackPressed treat a single entry as the last page.
                transaction.addToBackStack(null);
                try {
                    // An IllegalStateException, which commit throws after the state is saved, is
                    // dropped silently; any other exception is logged and the page is not shown.
                    transaction.commit();
                } catch (IllegalStateException ignored) {
                } catch (Exception e) {
                    Log.e("Konvent", e.getMessage(), e);
                }
            }
            if (getSupportActionBar() != null) {
                if (IntEnums.ordinal(pageDescription.page) == 1) {
                    isMapPage = true;
                } else {
                    isMapPage = false;
                }
                if (isMapPage) {
                    getSupportActionBar().hide();
                } else {
                    getSupportActionBar().show();
                }
            }
        }
    }

    public final boolean useIntent(Intent intent) {
        Matcher matcher;
        // An intent relaunched from recent tasks is ignored, so an old page extra or link is not
        // applied again.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
            return false;
        }
        // The extra is removed after use so the same intent does not reopen the page later; this
        // is the only path that returns true.
        if (intent.hasExtra(".ma.page")) {
            showPage((PageDescription) intent.getSerializableExtra(".ma.page"));
            intent.removeExtra(".ma.page");
            return true;
        }
        Uri data = intent.getData();
        // Only links whose authority matches and whose path starts with "/code/" are handled;
        // every other intent falls through and returns false.
        if (!(data == null || !"timetable.example".equalsIgnoreCase(data.getAuthority()) || data.getPath() == null || !data.getPath().startsWith("/code/"))) {
            Pattern pattern = Pattern.compile("/code/([^\\/]+)(/(.+))?");
            matcher = pattern.matcher(data.getPath());
            // The path yields the key and an optional comment, e.g. "/code/abc/my note" gives key
            // "abc" and comment "my note", while "/code/abc" gives a null comment; "/code/" alone
            // has no key and shows the bad key message.
            if (matcher.find()) {
                final String key = matcher.group(1);
                final String comment = matcher.group(3);
                OrgKey orgKey = Db.getInstance(this).getOrgKeyDao().findByKey(key);
                // A key not yet stored is created with id 0, while an existing key keeps its
                // record and only its comment is replaced.
                final boolean keyAdded = orgKey == null;
                if (keyAdded) {
                    orgKey = new OrgKey(0, key, comment);
                } else {
                    orgKey.setComment(comment);
                }
                Db.writer(this).saveOrgKey(orgKey, new IWriteDbCallback() {
                    @Override
                    public void onDbWritten(Object result, Object changes) {
                        Main2Activity main2Activity = Main2Activity.this;
                        Resources resources = main2Activity.getResources();
                        // Runs once the writer reports the save, showing the added or updated
                        // message and then reloading the convent list.
                        Toast.makeText(main2Activity, keyAdded ? resources.getString(R.string.keyAdded, key, comment) : resources.getString(R.string.keyUpdated, key, comment), Toast.LENGTH_SHORT).show();
                        EventManager eventManager = EventManager.getInstance(main2Activity);
                        Konvent currentKonvent = EventManager.getCurrentKonvent();
                        KonventsManager.getInstance().updateKonvents(main2Activity, new ResultCallback(eventManager, currentKonvent, 0), new TokenStatusListener(main2Activity));
                    }
                });
            } else {
                Toast.makeText(this, R.string.badKey, Toast.LENGTH_SHORT).show();
            }
        }
        // A handled link still returns false, so in onCreate the normal start path follows and the
        // convent dialog or the events page is shown.
        return false;
    }
}
