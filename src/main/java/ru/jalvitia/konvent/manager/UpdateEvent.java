/*
 * Kinds of timetable change delivered to TimetableUpdatedListener callbacks.
 */
package ru.jalvitia.konvent.manager;

public enum UpdateEvent {

	Update,
	FailUpdate,
	FailUpdateSecondary,
	SelectedUpdate,
	Loaded,
	UpdateUnchanged,

}
