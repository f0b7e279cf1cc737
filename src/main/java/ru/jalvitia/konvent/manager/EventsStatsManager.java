/*
 * Queues events whose stats must reach the server and sends them with NotifyEventsRequest, keeping
 * at most one request in flight through the sending flag. notifyEvent replaces any queued copy of
 * the event by id and, when idle, sends the queued events of that event's konvent. On success the
 * returned stats go to the database writer, whose callback prunes the queue and calls
 * updateEventsFromDb to send what is still pending, merged with the events the database reports as
 * awaiting notification. A failed request only clears the flag and leaves the queue as it is.
 */
package ru.jalvitia.konvent.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.EventStat;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.transport.DataProvider;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestBasicListener;
import ru.jalvitia.konvent.transport.v2.base.INetworkRequestErrorListener;
import ru.jalvitia.konvent.transport.v2.base.NetworkRequest;
import ru.jalvitia.konvent.transport.v2.request.NotifyEventsRequest;

public final class EventsStatsManager implements INetworkRequestBasicListener, INetworkRequestErrorListener {
    public static final EventsStatsManager instance = new EventsStatsManager();
    /**
     * Pending events, one per id through notifyEvent, kept across requests until a reply lets the
     * writer's callback remove them.
     */
    public final ArrayList<Event> eventsToSend = new ArrayList<>();
    /**
     * Application context saved at each send and reused in the reply to reach the database.
     */
    public Context context;
    public boolean sending;

    public void notifyEvent(Context context, Event event) {
        Konvent k = event.getKonvent();
        // Dropping an earlier entry with the same id first means the latest copy of the event is
        // the one sent.
        for (int i = 0; i < eventsToSend.size(); i++) {
            if (eventsToSend.get(i).getId() == event.getId()) {
                eventsToSend.remove(i);
                break;
            }
        }
        eventsToSend.add(event);

        // Only the check-and-set of the flag is locked; with a request already out, the event just
        // stays queued for the send that follows the reply.
        synchronized (this) {
            if(sending) {
                return;
            } else {
                sending = true;
            }
        }

        this.context = context.getApplicationContext();

        ArrayList<EventStat> items = new ArrayList<>();
        for (Event ev : eventsToSend) {
            // Only queued events of the same konvent, compared by external id, go into this
            // request; the rest stay queued.
            if(ev.getKonvent().getExternalId() == k.getExternalId()) {
                items.add(new EventStat(ev));
            }
        }
        new NotifyEventsRequest(DataProvider.mInstance.client, k, context, items, this).execute();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNetworkRequestDone(NetworkRequest request, Object resultObject) {
        List<EventStat> items = (List<EventStat>) resultObject;
        synchronized (this) {
            // The flag is cleared before the database write so the updateEventsFromDb call at the
            // end of the callback can start the next send.
            sending = false;
        }

        Db.writer(context).updateEventStatsSentToServer(items, (oldItems, newItems) -> {
            // For stats in newItems, every queued event with that id is removed.
            for (EventStat i : newItems) {
                int id = i.id;
                Iterator<Event> iterator = eventsToSend.iterator();
                while (iterator.hasNext()) {
                    Event e = iterator.next();
                    if (e.getId() == id) {
                        iterator.remove();
                    }
                }
            }
            // Stats in oldItems are matched to the first queued event with the same id; ids no
            // longer queued are skipped.
            for (EventStat i : oldItems) {
                int id = i.id;
                Event el = null;
                for (Event e : eventsToSend) {
                    if (e.getId() == id) {
                        el = e;
                        break;
                    }
                }

                if (el == null) {
                    continue;
                }

                // drop the event only if it was not changed after being sent
                if (el.getRating() == i.rating
                        && el.isiWillGo() == i.iWillGo
                ) {
                    // Example: rating 3 was sent, then the user set 4 before the reply; the
                    // ratings differ, so the event stays queued and the next send carries 4.
                    eventsToSend.remove(el);
                }
            }

            // Sends whatever is still pending; it returns early when no konvent is stored or the
            // merged list is empty.
            updateEventsFromDb(context);
        });
    }

    @Override
    public void onNetworkRequestError(NetworkRequest request, Exception exception) {
        synchronized (this) {
            // Nothing is retried here; the queue goes out with the next notifyEvent or
            // updateEventsFromDb call.
            sending = false;
        }
    }

    public void updateEventsFromDb(Context context) {
        Konvent konvent = Konvent.loadFromPreferences(context);
        if (konvent == null) {
            return;
        }

        List<Event> list = Db.getInstance(context).genEventsExpectingNotification();
        // A null result from the database is treated as an empty list.
        if (list == null) {
            list = new ArrayList<>();
        }

        // Adds queued events whose id is not in the database list, so no event from the queue is
        // sent twice.
        for (Event e : eventsToSend) {
            boolean exists = false;
            for (Event it : list) {
                if (it.getId() == e.getId()) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                list.add(e);
            }
        }

        // With nothing to send the flag is left untouched.
        if (list.size() == 0) {
            return;
        }

        // Marks a send as in flight, so notifyEvent only queues until the reply. With one already
        // in flight nothing more is sent; its reply sends what is still pending.
        synchronized (this) {
            if (sending)
                return;
            sending = true;
        }

        this.context = context.getApplicationContext();
        // Unlike notifyEvent, every event in the list is sent under the konvent loaded from
        // preferences, with no filtering by konvent.
        List<EventStat> items = EventStat.fromEvents(list);
        new NotifyEventsRequest(DataProvider.mInstance.client, konvent, context, items, this).execute();
    }

}
