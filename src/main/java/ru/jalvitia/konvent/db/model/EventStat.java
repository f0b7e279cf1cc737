/*
 * EventStat is an immutable snapshot of an event's database id, external id, rating and going
 * flag; fromEvents maps events one-to-one in order.
 */
package ru.jalvitia.konvent.db.model;

import java.util.ArrayList;
import java.util.List;

public class EventStat {

    public final int id;
    public final int externalId;
    public final byte rating;
    public final boolean iWillGo;

    public EventStat(Event event) {
        id = event.id;
        externalId = event.externalId;
        rating = event.getRating();
        // Only the going flag is copied; leading is not counted.
        iWillGo = event.iShallGo;
    }

    public static List<EventStat> fromEvents(List<Event> events) {
        List<EventStat> result = new ArrayList<>();
        for (Event e : events) {
            result.add(new EventStat(e));
        }
        return result;
    }
}
