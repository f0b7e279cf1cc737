/*
 * Keeps weakly held timetable listeners and sends update notifications to them, either directly or
 * posted to the main thread's looper.
 */
package ru.jalvitia.konvent.manager;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.TimeTable;

public final class TimetableUpdateListeners {

	/**
	 * Weak references let a listener be collected without unregistering, and cleared entries are
	 * pruned during notification.
	 */
	public final ArrayList<WeakReference<TimetableUpdatedListener>> timetableUpdateListeners = new ArrayList<>();
	public final Handler handler = new Handler(Looper.getMainLooper());

	public void notifyEventsUpdated(UpdateEvent updateEvent, Konvent konvent, TimeTable timeTable) {
		Iterator<WeakReference<TimetableUpdatedListener>> iterator = timetableUpdateListeners.iterator();
		while (iterator.hasNext()) {
			TimetableUpdatedListener listener = iterator.next().get();
			if (listener == null) {
				iterator.remove();
			} else {
				listener.onTimeTableUpdated(updateEvent, timeTable);
			}
		}
	}

	public void postNotifyEventsUpdated(UpdateEvent updateEvent, TimeTable _timetable) {
		// The convent is resolved on the caller's thread before posting; a null timetable gives a
		// null convent.
		Konvent _konvent = _timetable == null ? null : _timetable.getConvent();
		handler.post(() -> {
			notifyEventsUpdated(updateEvent, _konvent, _timetable);
		});
	}

}
