/*
 * Orders model objects with a single Comparator class whose behaviour is picked by an integer code
 * fixed at construction. Code 0 orders rooms by numeric id, and 1 orders room-event links by their
 * composite id. Codes 2 and 3 both delegate to the timetable's start-time ordering of events, and
 * any other code compares org keys by their key.
 */
package ru.jalvitia.konvent.db.model;

import java.util.Comparator;

// Shared comparator whose ordering is selected by classId
public final class Comparators implements Comparator {
  public static final Comparators ROOMS_BY_ID = new Comparators(0);
  public static final Comparators ROOM_EVENTS_BY_ID = new Comparators(1);
  public static final Comparators EVENTS_BY_START_TIME = new Comparators(2);
  public static final Comparators EVENTS_BY_START_TIME_2 = new Comparators(3);
  public static final Comparators ORG_KEYS_BY_KEY = new Comparators(4);
  public final int classId;

  public Comparators(int classId) {
    this.classId = classId;
  }

  @Override
  public final int compare(Object lhs, Object rhs) {
    // The constants use codes 0 to 4, but a comparator built with any other number also falls
    // through to the org-key branch.
    switch (this.classId) {
      case 0:
        Room lhsRoom = (Room) lhs;
        Room rhsRoom = (Room) rhs;
        // Returns -1, 0 or 1 from explicit comparisons rather than a difference of ids.
        return lhsRoom.id == rhsRoom.id ? 0 : lhsRoom.id < rhsRoom.id ? -1 : 1;
      case 1:
        RoomEvent lhsRoomEvent = (RoomEvent) lhs;
        RoomEvent rhsRoomEvent = (RoomEvent) rhs;
        return lhsRoomEvent.getId() < rhsRoomEvent.getId() ? -1 :
                lhsRoomEvent.getId() == rhsRoomEvent.getId() ? 0 : 1;
      case 2:
      case 3:
        return TimeTable.compareByStartTime((Event) lhs, (Event) rhs);
      default:
        return ((OrgKey) lhs).getKey().compareTo(((OrgKey) rhs).getKey());
    }
  }
}
