/*
 * Holds the one timetable the app works with and keeps it in step with the database and the
 * network. On start it restores the last konvent from preferences and loads its timetable from the
 * database. It queues a network update through OfflineModeManager when the data is missing, stale
 * or empty. Results come back through TimetableUpdateCallbacks into onTimetableUpdated, which
 * writes them with Db.writer, then publishes the new timetable in timetableLiveData and tells
 * updateListeners. Lookups try the in-memory timetable first and fall back to the database,
 * re-linking what they load to the loaded konvent.
 */
package ru.jalvitia.konvent.manager;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.Main2Activity;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Category;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.KonventItem;
import ru.jalvitia.konvent.db.model.Place;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.db.model.SignificantEventChange;
import ru.jalvitia.konvent.db.model.SignificantTimetableUpdate;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.db.writer.DbWriter;
import ru.jalvitia.konvent.model.EventShowOptions;
import ru.jalvitia.konvent.model.MealEventsFilter;
import ru.jalvitia.konvent.model.MealMode;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.konvent.model.calendar.CalendarPermissionCallback;
import ru.jalvitia.konvent.model.calendar.CalendarUpdateRunnable;
import ru.jalvitia.konvent.offline.OfflineModeManager;
import ru.jalvitia.konvent.offline.UpdateTimetableTask;
import ru.jalvitia.konvent.offline.UpdateWishesTask;
import ru.jalvitia.konvent.permissions.PermissionManager;
import ru.jalvitia.konvent.transport.v2.model.WishesList;

public final class EventManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager;
     * getCurrentKonvent and other classes read it directly, without creating one.
     */
    public static volatile EventManager instance;

    public final Context context;
    public final TimetableUpdateListeners updateListeners = new TimetableUpdateListeners();
    /**
     * The only store of the loaded timetable; getTimeTable reads it. tryLoadTimetable posts to it
     * from any thread, and the update callback sets it directly.
     */
    public final MutableLiveData<TimeTable> timetableLiveData = new MutableLiveData<>();
    /**
     * When null, visit changes are still written to the database, but the calendar step and the
     * listener notification in setVisitEvents and eventVisitingUpdated are skipped.
     */
    public Activity activity;
    /**
     * DbWriter holds its listeners weakly, so this field keeps the mirroring listener alive.
     */
    private final DbWriter.DbWriterListener writeDbListener;

    /**
     * Returns null both when no manager exists yet and when it has no timetable loaded.
     */
    public static Konvent getCurrentKonvent() {
        if (instance == null)
            return null;
        TimeTable timeTable = instance.getTimeTable();
        return timeTable != null ? timeTable.getConvent() : null;
    }

    public static EventManager getInstance(Context context) {
        // The volatile field is read once into a local; the second check inside the lock keeps two
        // racing threads from building two managers. The application context is used so the
        // singleton never holds an activity.
        EventManager localInstance = instance;
        if (localInstance == null) {
            synchronized (EventManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new EventManager(context.getApplicationContext());
                }
            }
        }
        return localInstance;
    }

    /**
     * The writer listener mirrors every finished database write into the in-memory timetable.
     * Screens reading getTimeTable() then see the change without a reload. It lives as long as
     * this manager.
     */
    public EventManager(final Context context) {
        this.context = context.getApplicationContext();
        // Kind 0 selects the timetable-mirroring branch of DbWriterStateListener.
        writeDbListener = new DbWriterStateListener(this, 0);
        Db.writer(context).addListener(writeDbListener);
        Konvent konvent = Konvent.loadFromPreferences(context);
        // With no saved konvent, nothing is loaded and the timetable stays null until a konvent is
        // chosen.
        if (konvent != null) {
            loadTimetable(konvent, false);
        }
    }

    @Nullable
    public Event getEventById(int id) {
        // A cached event is returned as it is. An event read from the database gets its konvent
        // and category swapped for the loaded instances where the ids match, so callers share
        // objects with the timetable.
        TimeTable timeTable = getTimeTable();
        Event event = timeTable == null ? null : timeTable.getEventById(id);
        if (event != null)
            return event;

        event = Db.getInstance(context).getEventDao().getById(id);
        if (event == null)
            return null;
        refreshItemKonvent(event);
        if (event.getCategory() != null) {
            int categoryId = event.getCategory().getId();
            Category category = getTimeTable() != null ? getTimeTable().getCategoryById(categoryId) : null;
            if (category == null)
                category = refreshItemKonvent(Db.getInstance(context).getCategoryDao().getById(categoryId));
            event.setCategory(category);
        }
        return event;
    }

    /**
     * Returns false when no timetable is loaded.
     */
    public boolean updateConflicts(Event changedEvent) {
        TimeTable timeTable = getTimeTable();
        return timeTable != null && timeTable.updateConflicts(changedEvent);
    }

    public TimeTable getTimeTable() {
        return timetableLiveData.getValue();
    }

    public void updateTimetable(@Nullable Konvent konvent, boolean force) {
        // A null konvent falls back to the saved one; if there is none, no task is queued. Two
        // separate TimetableUpdateCallbacks serve as the success and failure callbacks.
        if (konvent == null)
            konvent = Konvent.loadFromPreferences(context);
        if (konvent != null)
            OfflineModeManager.getInstance(context).add(
                    new UpdateTimetableTask(
                            konvent,
                            context.getFilesDir(),
                            force,
                            new TimetableUpdateCallbacks(this),
                            new TimetableUpdateCallbacks(this))
            );
    }

    @Nullable
    public Room getRoomById(int id) {
        TimeTable timeTable = getTimeTable();
        Room room = timeTable == null ? null : timeTable.getRoomById(id);
        if (room != null)
            return room;

        // refreshItemKonvent passes null through, so a missing row ends here with null.
        room = refreshItemKonvent(Db.getInstance(context).getRoomDao().getById(id));
        if (room == null)
            return null;

        int placeId = room.getPlace().getId();
        // The place is resolved the same way as an event's category: first from the timetable,
        // then from the database.
        Place place = getTimeTable() != null ? getTimeTable().getPlaceById(placeId) : null;
        if (place == null)
            place = refreshItemKonvent(Db.getInstance(context).getPlaceDao().getById(placeId));
        room.setPlace(place);
        return room;
    }

    public List<Room> getRooms() {
        TimeTable timeTable = getTimeTable();
        return timeTable == null ? null : timeTable.getRooms();
    }

    public List<Event> getEvents(EventShowOptions options) {
        TimeTable timeTable = getTimeTable();
        // Returns an empty list, not null, when nothing is loaded, unlike getRooms. With a
        // full-text query, the matching ids come from the database search and narrow the
        // timetable's own filter.
        if (timeTable == null)
            return new ArrayList<>();
        if (options.fts == null)
            return timeTable.getEvents(options);
        return timeTable.getEvents(options, Db.getInstance(context).ftsEventsForIds(options.fts));
    }

    public boolean shouldUpdate(@Nullable TimeTable timeTable) {
        // An update is needed if nothing is loaded, the konvent reports it is out of date, or
        // there are no events; for example, a timetable with zero events returns true.
        return (timeTable == null || !isConventUpToDate(timeTable.getConvent()) || timeTable.getEvents().size() == 0);
    }

    private boolean isConventUpToDate(Konvent konvent) {
        return konvent.isUpToDate();
    }

    public TimeTable tryLoadTimetable(Konvent konvent) {
        TimeTable timeTable = Db.getInstance(context).loadTimetable(konvent);
        // A timetable with no events counts as not loaded: it is neither published nor returned,
        // so loadTimetable's shouldUpdate(null) then asks the network. postValue lets this run off
        // the main thread, but the new value shows up in getTimeTable only later.
        if (timeTable != null && timeTable.getEvents().size() > 0) {
            timetableLiveData.postValue(timeTable);
            updateListeners.postNotifyEventsUpdated(UpdateEvent.Loaded, timeTable);
            return timeTable;
        }
        return null;
    }

    public void loadTimetable(Konvent konvent, boolean forceUpdate) {
        TimeTable timeTable = tryLoadTimetable(konvent);
        if (forceUpdate || shouldUpdate(timeTable)) {
            updateTimetable(konvent, forceUpdate);
        }
    }

    /**
     * A null timetable means the update brought nothing new. Listeners get UpdateUnchanged for the
     * old konvent, and only the wishes of the current timetable are refreshed.
     */
    public void onTimetableUpdated(final Konvent oldKonvent, TimeTable timeTable, final boolean isSecondary) {
        if (timeTable == null) {
            updateListeners.handler.post(new TimetableUpdateTask(updateListeners,
                    UpdateEvent.UpdateUnchanged, oldKonvent, 0));
            final TimeTable oldTimetable = timetableLiveData.getValue();
            if (oldTimetable != null)
                updateWishes(oldTimetable.getConvent());
        } else {
            Db.writer(context).updateTimetable(timeTable, (newTimetable, updates) -> {
                newTimetable.onAfterSyncToDb();
                // With null updates, nothing is published, but stats and wishes below still
                // refresh.
                if (updates != null) {
                    // Meal attendance is preset from the saved meal mode only when this write
                    // created the konvent.
                    if (updates.isAtKonventCreate()) {
                        updateMealEventSelection(MealMode.fromPreferences(PreferenceManager.getDefaultSharedPreferences(context), context), newTimetable);
                    }
                    // Set at once on the main thread, so the wishes below are read from it.
                    timetableLiveData.setValue(newTimetable);
                    final Konvent newKonvent = newTimetable.getConvent();
                    LiveImages.getInstance().downloadIfNotExists(newKonvent.getMapFile(), isSecondary);
                    LiveImages.getInstance().downloadIfNotExists(newKonvent.getNavLogoFile(), isSecondary);
                    for(Place place : newTimetable.getPlaces()) {
                        LiveImages.getInstance().downloadIfNotExists(place.getMapFile(), isSecondary);
                    }
                    // Zero changes still replace the timetable but report UpdateUnchanged, so
                    // listeners can skip a redraw.
                    if (updates.size() == 0) {
                        updateListeners.postNotifyEventsUpdated(UpdateEvent.UpdateUnchanged, newTimetable);
                    } else {
                        updateListeners.postNotifyEventsUpdated(UpdateEvent.Update, newTimetable);

                        // notify the user about significant changes in the timetable
                        SignificantTimetableUpdate significantUpdate = updates.getSignificantUpdate();
                        // A notification is raised only for a non-empty list of significant
                        // changes. Its request code and id are both 7, so a newer one replaces an
                        // older one.
                        if (significantUpdate != null && significantUpdate.getChanges().size() != 0) {
                            int size = significantUpdate.getChanges().size();
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 7,
                                    Main2Activity.getIntent(context, new PageDescription(9, significantUpdate.getId())),
                                    PendingIntent.FLAG_ONE_SHOT);
                            SignificantEventChange change;
                            String text = null;
                            // One change names the event. Otherwise, including a single change
                            // with no event change, the plural string gets the count; for example,
                            // 3 changes give timetableChangesMany with 3.
                            if (size == 1 && (change = significantUpdate.firstEventChange()) != null)
                                text = EventManager.getInstance(context).getEventById(change.eventId).getName().toString();
                            if (text == null)
                                text = context.getResources().getString(R.string.timetableChangesMany, size);
                            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, (String) null);
                            builder.setSmallIcon(R.drawable.ic_launcher);
                            builder.setContentTitle(context.getString(R.string.timetableChangesTitle, newKonvent.getDisplayName()));
                            builder.setContentText(text);
                            builder.setAutoCancel(true);
                            builder.setSound(sound);
                            builder.setContentIntent(pendingIntent);
                            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(7, builder.build());
                        }
                    }
                }

                // update stats
                EventsStatsManager.instance.updateEventsFromDb(context);
                // After a non-null update this is the timetable just set; otherwise it is the
                // previous one.
                TimeTable oldTimetable = timetableLiveData.getValue();
                if (oldTimetable != null)
                    updateWishes(oldTimetable.getConvent());
            });
        }
    }

    public void onConventsUpdatedAfterUpdateKeys(Konvent selected, List<Konvent> konvents) {
        for(Konvent newItem : konvents) {
            // An item is skipped unless a konvent was selected and its org data urls differ. The
            // reference check covers both being null, and the equals check covers equal copies.
            // For example, selected with urls and the new item with null counts as changed.
            boolean orgDataChanged = selected != null && newItem.orgDataUrls() != selected.orgDataUrls() && (newItem.orgDataUrls() == null || !newItem.orgDataUrls().equals(selected.orgDataUrls()));
            if (!orgDataChanged)
                continue;
            // For the selected konvent, a change in timetable urls forces a full timetable reload
            // instead of a wishes update.
            if (newItem.getId() == selected.getId() && (!(newItem.timetableUrls() == selected.timetableUrls() || (newItem.timetableUrls() != null && newItem.timetableUrls().equals(selected.timetableUrls()))))) {
                updateTimetable(newItem, true);
                continue;
            }

            // Other changed konvents refresh only wishes if they seem downloaded, and otherwise
            // get a forced full download.
            if (newItem.isSeemsDownloaded()) {
                updateWishes(newItem);
            } else
                updateTimetable(newItem, true);
        }
    }


    public void setVisitEvents(List<Event> events, boolean iShallGo) {
        // An empty list returns at once: no writes and no notification.
        if (events.size() == 0)
            return;

        for(Event event : events) {
            // The in-memory flag is set before the queued write, so screens see the mark at once.
            event.setiShallGo(iShallGo);
            Db.writer(context).writeEventIShallGo(event, iShallGo, null);
        }
        if (activity == null)
            return;
        AppPreferences pref = AppPreferences.getInstance(context);
        if (pref.isAddToCalendar()) {
            PermissionManager.ensureHavePermissions(activity, PermissionManager.calendarPermissions(
                    new CalendarPermissionCallback(new CalendarUpdateRunnable(activity, events,
                            pref.isCalendarRemind15(), pref.isCalendarRemind30(), 0))));
        }
        updateListeners.postNotifyEventsUpdated(UpdateEvent.SelectedUpdate, getTimeTable());
    }

    public void eventVisitingUpdated(Event event) {
        if (activity == null)
            return;
        AppPreferences pref = AppPreferences.getInstance(context);
        if (pref.isAddToCalendar()) {
            PermissionManager.ensureHavePermissions(activity, PermissionManager.calendarPermissions(
                    new CalendarPermissionCallback(new CalendarUpdateRunnable(activity, event,
                            pref.isCalendarRemind15(), pref.isCalendarRemind30(), 1))));
        }
        TimeTable timeTable = getTimeTable();
        // Listeners are notified synchronously here, unlike the posted notification in
        // setVisitEvents.
        updateListeners.notifyEventsUpdated(UpdateEvent.SelectedUpdate, timeTable != null ? timeTable.getConvent() : null, timeTable);
    }


    public void updateMealEventSelection(EnumSet<MealMode> mealModes, TimeTable timeTable) {
        if (timeTable == null)
            return;
        MealEventsFilter showEventFilter = new MealEventsFilter(mealModes, timeTable);
        boolean twoShiftDinner = timeTable.getConvent().isTwoShiftsDinner();
        // Events of the chosen modes are marked as attended and those of every other mode as not
        // attended. On a konvent without a two-shift dinner, Dinner2 is dropped from the hidden
        // set, so its events are left as they are.
        EnumSet<MealMode> hideMealModes = EnumSet.complementOf(mealModes);
        if (!twoShiftDinner)
            hideMealModes.remove(MealMode.Dinner2);
        MealEventsFilter hideEventFilter = new MealEventsFilter(hideMealModes, timeTable);

        setVisitEvents(timeTable.getEvents(showEventFilter), true);
        setVisitEvents(timeTable.getEvents(hideEventFilter), false);
    }

    public <T extends KonventItem> T refreshItemKonvent(@Nullable T item) {
        TimeTable timeTable = getTimeTable();
        if (item == null)
            return null;
        // An item of the loaded konvent is pointed at the shared konvent instance; any other item
        // has its own konvent refreshed from the database instead.
        if (timeTable != null && timeTable.getConvent().getId() == item.getKonvent().getId())
            item.setKonvent(timeTable.getConvent());
        else
            Db.getInstance(context).getKonventDao().refresh2(item.getKonvent());
        return item;
    }

    public void updateWishes(Konvent konvent) {
        // With an org data url, wishes are fetched over the network; without one, a WishesList
        // built from the konvent alone is saved directly.
        if (konvent.hasOrgDataUrl())
            OfflineModeManager.getInstance(context).add(
                    new UpdateWishesTask(konvent,
                            new TimetableUpdateCallbacks(this),
                            new TimetableUpdateCallbacks(this))
            );
        else
            Db.writer(context).saveWishes(new WishesList(konvent), null);
    }
}
