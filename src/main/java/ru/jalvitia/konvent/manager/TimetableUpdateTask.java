/*
 * Runnable that carries three untyped arguments and picks its action by kind. Kind 0 notifies
 * timetable listeners with no timetable. Any other kind finishes loading the convent list: a
 * non-empty list is shown with a notice, and otherwise the chooser fragment is dismissed and an
 * error dialog offers to report the exception.
 */
package ru.jalvitia.konvent.manager;

import android.app.AlertDialog;
import android.util.Log;

import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.dialog.chooseconvent.ChooseConventModel;
import ru.jalvitia.konvent.dialog.chooseconvent.ExceptionReportListener;
import ru.jalvitia.konvent.model.Message;

public final class TimetableUpdateTask implements Runnable {

    private final int kind;

    /**
     * Their meaning depends on kind: for 0 they are the listeners, the event and the convent, and
     * otherwise the model, the convent list and the exception.
     */
    private final Object first;
    private final Object second;
    private final Object third;

    @Override
    public void run() {
        switch (kind) {
            case 0 -> ((TimetableUpdateListeners) this.first).notifyEventsUpdated((UpdateEvent) this.second, (Konvent) this.third, null);
            default -> {
                ChooseConventModel model = (ChooseConventModel) this.first;
                List list = (List) this.second;
                Exception e = (Exception) this.third;
                {
                    // A non-empty list is displayed together with the conventsNotUpdated message.
                    if (list != null && list.size() > 0) {
                        model.adapter.setItems(list);
                        Message message =  new Message(model.fragment.getView(), R.string.conventsNotUpdated);
                        message.bgColor = 0x80800000;
                        message.show();
                    } else {
                        // Any failure while dismissing the fragment or building the dialog is
                        // logged under the Konvent tag instead of propagating.
                        try {
                            model.fragment.dismiss();

                            AlertDialog.Builder builder = new AlertDialog.Builder(model.context);
                            builder.setTitle(R.string.error);
                            builder.setPositiveButton(R.string.report, new ExceptionReportListener(e));
                            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {

                            });
                            builder.setMessage(R.string.errorLoadingKonventsList);
                            builder.show();
                        } catch (Exception ex) {
                            Log.e("Konvent", "onError: ", ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Kind is the last argument, after the three payload objects.
     */
    public TimetableUpdateTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
