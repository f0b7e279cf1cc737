/*
 * Records which event stats the server has accepted. For each stat, write re-reads the local
 * event. If the event still exists with the same rating and attendance flag, it clears the event's
 * expecting-to-notify flag, stores the event and keeps the stat as saved; every other stat goes to
 * the not-saved list. write returns the not-saved stats, while getUpdates returns the saved ones.
 */
package ru.jalvitia.konvent.db.writer;

import java.util.ArrayList;
import java.util.List;

import ru.jalvitia.konvent.db.Daos;
import ru.jalvitia.konvent.db.dao.EventDao;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.EventStat;

public class UpdateEventStatsSentToServer implements IWriteDbTask<List<EventStat>, List<EventStat>> {
    private final List<EventStat> events;

    private final List<EventStat> saved = new ArrayList<>();
    private final List<EventStat> notSaved = new ArrayList<>();

    public UpdateEventStatsSentToServer(List<EventStat> events) {
        this.events = events;
    }

    @Override
    public List<EventStat> getUpdates() {
        return saved;
    }

    @Override
    public List<EventStat> write(Daos daos) {
        EventDao eventDao = daos.getEventDao();

        for (EventStat eventStat : events) {
            Event event = eventDao.getById(eventStat.id);

            // A missing event, or a rating or attendance flag changed locally after the stat was
            // taken, keeps the stat out of saved and leaves the event untouched.
            if (event != null && event.getRating() == eventStat.rating && event.isiWillGo() == eventStat.iWillGo) {
                event.setExpectingToNotify(false);
                eventDao.updateEvent(event);
                saved.add(eventStat);
            } else {
                notSaved.add(eventStat);
            }
        }

        return notSaved;
    }
}
