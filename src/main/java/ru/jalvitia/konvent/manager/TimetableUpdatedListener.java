/*
 * Callback told what kind of update happened and which timetable, possibly null.
 */
package ru.jalvitia.konvent.manager;

import ru.jalvitia.konvent.db.model.TimeTable;

public interface TimetableUpdatedListener {

	void onTimeTableUpdated(UpdateEvent updateEvent, TimeTable timeTable);

}
