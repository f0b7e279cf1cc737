/*
 * Handles a network error by dispatching on classId to one of two targets. Class id 0 passes the
 * error to UpdateWishesTask.onNetworkRequestError. Any other id treats the target as a
 * ChooseConventModel, reads the konvent list from the database and posts a TimetableUpdateTask
 * carrying the error onto the model's handler.
 */
package ru.jalvitia.konvent.offline;

import java.util.List;

import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.dialog.chooseconvent.ChooseConventModel;
import ru.jalvitia.konvent.manager.TimetableUpdateTask;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestErrorListener;
import ru.jalvitia.konvent.transport.v2.base.NetworkRequest;

public final class UpdateWishesTaskErrorListener implements INetworkRequestErrorListener {

    /**
     * Its runtime type must match classId, otherwise the cast in onNetworkRequestError throws
     * ClassCastException.
     */
    private final Object target;
    private final int classId;

    public UpdateWishesTaskErrorListener(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public void onNetworkRequestError(NetworkRequest request, Exception e) {
        switch (classId) {
            case 0:
                ((UpdateWishesTask) target).onNetworkRequestError(request, e);
                break;
            case 1:
            default:
                ChooseConventModel m = (ChooseConventModel) target;
                // The database read runs on whichever thread delivers the error; only the
                // TimetableUpdateTask is posted to the model's handler.
                List<Konvent> konvents = Db.getInstance(m.context)
                        .getKonventDao()
                        .listKonvents(false, false);
                m.handler.post(new TimetableUpdateTask(m, konvents, e, 1));
                break;
        }
    }
}
