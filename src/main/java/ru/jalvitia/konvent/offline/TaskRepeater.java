/*
 * Holds a runnable, a main-thread handler and the current retry delay. OfflineModeManager reads
 * and changes these to schedule runNextTask.
 */
package ru.jalvitia.konvent.offline;

import android.os.Handler;
import android.os.Looper;

public final class TaskRepeater {
    public final Handler handler;
    public final Runnable task;
    public long delay = 500L;

    public TaskRepeater(Runnable task) {
        this.handler = new Handler(Looper.getMainLooper());
        this.task = task;
    }
}
