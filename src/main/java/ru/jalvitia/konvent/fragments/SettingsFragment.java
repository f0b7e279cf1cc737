/*
 * Shows the general settings screen and reacts to changes in the default shared preferences while
 * the fragment is started. On creation it loads the preference XML, hides the dev-server toggle
 * and picks the meal-feed choices for the current Konvent, taken from the loaded timetable or,
 * failing that, from preferences. The listener registered in onStart and removed in onStop
 * dispatches by key: a new Konvent notifies FirebaseInstanceIDService and reloads the timetable, a
 * new calendar moves existing calendar entries, and a feed change updates the meal event
 * selection. Two preferences open custom dialogs in place of the library's default ones.
 */
package ru.jalvitia.konvent.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.EnumSet;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.TheApplication;
import ru.jalvitia.konvent.activity.NavigationManager;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.dialog.chooseconvent.ChooseConventFragment;
import ru.jalvitia.konvent.dialog.orgkeys.OrgKeyListFragment;
import ru.jalvitia.konvent.firebase.FirebaseInstanceIDService;
import ru.jalvitia.konvent.manager.AppPreferences;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.model.EventShowOptions;
import ru.jalvitia.konvent.model.MealMode;
import ru.jalvitia.konvent.model.Message;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.konvent.model.calendar.Calendar;

public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, IPageFragment, PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback {

    /**
     * Passed negated to ChooseConventFragment.newInstance as its second argument; the useDevServer
     * branch resets it to false just before showing that dialog.
     */
    public boolean conventsUpdated = false;
    /**
     * Set in onCreatePreferences; updateFeedPreferenceforKonvent dereferences it, so that method
     * may only run after the preferences have been created.
     */
    public MultiSelectListPreference feedPref;

    public SettingsFragment() {
        super();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_general);

        feedPref = (MultiSelectListPreference) getPreferenceScreen().findPreference("prefFeed");

        Preference useDevServer = getPreferenceScreen().findPreference("useDevServer");
        // Hidden from the user, yet its key is still handled in onSharedPreferenceChanged.
        useDevServer.setVisible(false);

        Context context = getActivity();
        // Without an attached activity the feed list keeps the entries defined in the XML.
        if (context == null) {
            return;
        }
        TimeTable timeTable = EventManager.getInstance(context).getTimeTable();
        Konvent konvent;
        // A loaded timetable takes precedence over the Konvent stored in preferences.
        if (timeTable != null) {
            konvent = timeTable.getConvent();
        } else {
            konvent = Konvent.loadFromPreferences(context);
        }
        if (konvent != null) {
            updateFeedPreferenceforKonvent(konvent);
        }
    }

    @Override
    public boolean onPreferenceDisplayDialog(PreferenceFragmentCompat caller, Preference preference) {
        if ("keys".equals(preference.getKey())) {
            OrgKeyListFragment okd = new OrgKeyListFragment();
            okd.setTargetFragment(this, 0);
            okd.show(getParentFragmentManager(), "dialog");
            return true;
        } else if ("prefKonvent".equals(preference.getKey())) {
            // The Konvent chooser opened from the settings row is limited to dev entries (onlyDev
            // true).
            showSelectConventDialog(true);
            return true;
        }
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Switching on a null String would throw NullPointerException, so a null key is ignored.
        if (key == null) return;
        // Falls back from the activity to the fragment context to the application context, so the
        // change can still be handled while detached.
        Context context = getActivity();
        if (context == null) {
            context = getContext();
        }
        if (context == null) {
            context = TheApplication.context;
        }
        if (null == context) return;
        switch (key) {
            case "prefKonvent": {
                final Konvent konvent = Konvent.loadFromPreferences(sharedPreferences, context);
                if (konvent != null) {
                    FirebaseInstanceIDService.onKonventSelected(konvent, context);

                    updateFeedPreferenceforKonvent(konvent);

                    // While Konvent.updatingToPreferences is set the timetable is not reloaded
                    // here, but the feed choices and the message are still updated.
                    if (!Konvent.updatingToPreferences) {
                        EventManager.getInstance(getActivity()).loadTimetable(konvent, true);
                    }

                    new Message(getView(), R.string.updatingTimetable).show();
                }
                break;
            }
            case "selectedCalendar": {
                long newSelectedCalendar = sharedPreferences.getLong(key, -1);
                // -1 is the default for a missing value and means no calendar is chosen; then no
                // entries are moved.
                if (newSelectedCalendar != -1) {
                    boolean remind15 = AppPreferences.getInstance(context).isCalendarRemind15();
                    boolean remind30 = AppPreferences.getInstance(context).isCalendarRemind30();
                    for(Event ev : EventManager.getInstance(context).getEvents(new EventShowOptions(true, false, true))) {
                        // Only events that already have a calendar entry (nonzero id) are deleted
                        // and re-created in the new calendar with the current 15- and 30-minute
                        // reminder settings.
                        if (ev.getCalendarEventId() != 0) {
                            Calendar.deleteEvent(context, ev);
                            Calendar.updateEvent(context, ev, newSelectedCalendar, remind15, remind30);
                        }
                    }
                }
                break;
            }
            case "useDevServer": {
                Konvent konvent = Konvent.loadFromPreferences(sharedPreferences, context);
                if (konvent != null) {
                    // Stores the Konvent read for the new server setting as the selected one, then
                    // forces a timetable reload for it.
                    konvent.saveAsSelectedToPreferences(context);
                    EventManager.getInstance(context).loadTimetable(konvent, true);
                    if (null != getView()) {
                        new Message(getView(), String.format("Selected Konvent %s, dev: %b", konvent.getDisplayName(), konvent.isDevServer())).show();
                    }
                } else {
                    // With no Konvent for the new setting, the chooser opens for all Konvents
                    // (onlyDev false) and gets true for its second argument.
                    conventsUpdated = false;
                    showSelectConventDialog(false);
                }
                break;
            }
            case "prefFeed": {
                // The chosen meal modes, together with the current timetable, go to EventManager
                // to update which meal events are selected.
                EnumSet<MealMode> modes = MealMode.fromPreferences(sharedPreferences, context);
                TimeTable timeTable = EventManager.getInstance(getActivity()).getTimeTable();
                EventManager.getInstance(context).updateMealEventSelection(modes, timeTable);
                break;
            }
        }
    }

    public void showSelectConventDialog(boolean onlyDev) {
        ChooseConventFragment dfragment = ChooseConventFragment.newInstance(false, !conventsUpdated, onlyDev);
        dfragment.setTargetFragment(this, 0);
        dfragment.show(getParentFragmentManager(), "dialog");
    }

    /**
     * Swaps the feed list's labels and stored values between two array pairs: feed4 when the
     * Konvent has two dinner shifts, otherwise feed3. Both must change together so each label
     * matches its stored value.
     */
    public void updateFeedPreferenceforKonvent(Konvent konvent) {
        if (konvent.isTwoShiftsDinner()) {
            feedPref.setEntries(feedPref.getContext().getResources().getTextArray(R.array.list_preference_feed4));
            feedPref.setEntryValues(feedPref.getContext().getResources().getTextArray(R.array.list_preference_entry_values_feed4));

        } else {
            feedPref.setEntries(feedPref.getContext().getResources().getTextArray(R.array.list_preference_feed3));
            feedPref.setEntryValues(feedPref.getContext().getResources().getTextArray(R.array.list_preference_entry_values_feed3));
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // The listener is active only between onStart and onStop, so preference changes made while
        // the fragment is stopped are not handled here.
        android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public Fragment getCallbackFragment() {
        // Lets the preference library route onPreferenceDisplayDialog to this fragment.
        return this;
    }

    @Override
    public PageDescription getPage() {
        return new PageDescription(NavigationManager.CMD_SHOW_PREFERENCES);
    }
}
