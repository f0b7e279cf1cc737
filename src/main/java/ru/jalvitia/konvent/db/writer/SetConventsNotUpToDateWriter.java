/*
 * Marks each konvent returned by getAllNotFinished as not up to date, writes the whole list back
 * in one update call and returns it.
 */
package ru.jalvitia.konvent.db.writer;

import java.util.List;

import ru.jalvitia.konvent.db.Daos;
import ru.jalvitia.konvent.db.model.Konvent;

public class SetConventsNotUpToDateWriter implements IWriteDbTask<List<Konvent>, Object> {
    @Override
    public List<Konvent> write(Daos db) {
        var list = db.getKonventDao().getAllNotFinished();
        for (Konvent konvent : list) {
            konvent.setUpToDate(false);
        }
        db.getKonventDao().update(list);
        return list;
    }

    @Override
    public Object getUpdates() {
        return null;
    }
}
