/*
 * One dialog click listener serves two pickers, chosen by classId. With 0 it saves the chosen
 * calendar id into the calendar preference's shared preferences and closes the dialog; any other
 * value switches the selected convention. arg0 and arg1 carry the objects each branch casts back.
 */
package ru.jalvitia.konvent.dialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.preference.Preference;

import java.util.List;

import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.dialog.chooseconvent.ChooseConventModel;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.manager.UpdateEvent;

public final class SelectionClickListener implements DialogInterface.OnClickListener {
    public final Object arg0;
    public final Object arg1;
    public final int classId;

    @Override
    public final void onClick(DialogInterface di, int which) {
        switch (this.classId) {
            case 0:
                {
                    // arg0 is the SelectCalendarDialog and arg1 the calendar list. which indexes
                    // that list in display order.
                    SelectCalendarDialog dialog = (SelectCalendarDialog) this.arg0;
                    List list = (List) this.arg1;
                    SelectCalendarDialog.OnCalendarSelectedListener listener = dialog.listener;
                    SelectCalendarDialog.Calendar calendar = (SelectCalendarDialog.Calendar) list.get(which);
                    Preference preference = (SelectCalendarDialogPreference) listener;
                    long calendarId = calendar.id;
                    // stores the selected calendar id the way Preference.persistLong() does
                    SharedPreferences sharedPreferences = preference.getSharedPreferences();
                    // The default is calendarId with every bit flipped, so it can never equal
                    // calendarId, and a missing key therefore always counts as a change. For
                    // calendarId 5 the default is -6, so with no stored value the id is written.
                    if (sharedPreferences != null && preference.isPersistent() && preference.hasKey()
                            && calendarId != sharedPreferences.getLong(preference.getKey(), calendarId ^ 0xFFFFFFFFFFFFFFFFL)) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong(preference.getKey(), calendarId);
                        // apply updates the in-memory preferences now and writes to disk in the
                        // background.
                        editor.apply();
                    }
                    di.dismiss();
                    return;
                }
            default:
                {
                    ChooseConventModel chooseConventModel = (ChooseConventModel) this.arg0;
                    Konvent konvent = (Konvent) this.arg1;
                    EventManager eventManager = chooseConventModel.eventManager;
                    // The timetable is cleared and listeners are told of a Loaded event before the
                    // new selection is saved; postValue delivers the value on the main thread.
                    eventManager.timetableLiveData.postValue(null);
                    eventManager.updateListeners.postNotifyEventsUpdated(UpdateEvent.Loaded, null);
                    chooseConventModel.saveKonventSelection(konvent);
                }
        }
    }

    /**
     * arg0 and arg1 are kept as plain Objects, so a classId that does not match them only fails at
     * cast time in onClick.
     */
    public SelectionClickListener(Object arg0, Object arg1, int classId) {
        this.classId = classId;
        this.arg0 = arg0;
        this.arg1 = arg1;
    }
}
