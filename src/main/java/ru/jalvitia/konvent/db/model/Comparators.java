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

  public Comparators(int i) {
    this.classId = i;
  }

  /**
   * classId picks the ordering: 0 orders rooms by id, 1 orders room events by getId, 2 and 3 order
   * events the same way, and any other value orders OrgKeys by key. Arguments of another type
   * throw ClassCastException.
   */
  @Override
  public final int compare(Object obj, Object obj2) {
    switch (this.classId) {
      case 0:
        Room room = (Room) obj;
        Room room2 = (Room) obj2;
        return room.id == room2.id ? 0 : room.id < room2.id ? -1 : 1;
      case 1:
        RoomEvent roomEvent = (RoomEvent) obj;
        RoomEvent roomEvent2 = (RoomEvent) obj2;
        return roomEvent.getId() < roomEvent2.getId() ? -1 :
                roomEvent.getId() == roomEvent2.getId() ? 0 : 1;
      case 2:
      case 3:
        return TimeTable.compareByStartTime((Event) obj, (Event) obj2);
      default:
        return ((OrgKey) obj).getKey().compareTo(((OrgKey) obj2).getKey());
    }
  }
}
