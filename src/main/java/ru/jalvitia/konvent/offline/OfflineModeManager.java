/*
 * Process-wide owner of the task runner. add installs callbacks on a task, drops queued tasks it
 * replaces, enqueues it and tries to start it. When a round ends online with unfinished tasks,
 * runNextTask is posted on the main thread after a delay that doubles each time. A connectivity
 * broadcast that finds the device online points all tasks back at the primary server and resets
 * the delay to 500 ms.
 */
package ru.jalvitia.konvent.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Iterator;

/**
 * manager is a singleton; and it will never be freed from memory
 */
public final class OfflineModeManager {
    public static volatile OfflineModeManager instance;
    public final Context context;

    public final DelayedTasksRunner tasksRunner;
    public final TaskRepeater taskRepeater;
    /**
     * Registered in the constructor for CONNECTIVITY_ACTION broadcasts.
     */
    public BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            if (isOnline()) {
                //switch all tasks to use primary server
                //after some delay, launch a task
                synchronized (tasksRunner) {
                    // The runner's lock is held because add and RunnerCallback change allTasks
                    // under that same lock.
                    for (DelayedTask task : tasksRunner.allTasks) {
                        task.setUsePrimaryServer();
                    }
                }

                // Resets the backoff so retries start again from 500 ms.
                taskRepeater.delay = 500;
                taskRepeater.handler.postDelayed(taskRepeater.task, taskRepeater.delay);
            }
        }
    };

    public OfflineModeManager(Context ctx) {
        // The application context is kept because the manager lives for the whole process.
        context = ctx.getApplicationContext();

        tasksRunner = new DelayedTasksRunner(new DelayedTasksRunner.OnNoRequestsRunningCallback() {
            @Override
            public void onNoRequestsRunning(boolean tasksLeft) {
                boolean online = OfflineModeManager.this.isOnline();

                // When offline nothing is scheduled, and retrying waits for a connectivity
                // broadcast.
                if (online && tasksLeft) {
                    //double delay
                    taskRepeater.delay *= 2;
                    // The delay doubles per round with tasks left, for example 500, then 1000,
                    // then 2000 ms.
                    taskRepeater.handler.postDelayed(taskRepeater.task, taskRepeater.delay);
                }
            }
        });
        // Each posted run starts at most one task. Later tasks start as running ones finish and
        // onTaskFinished calls runNextTask.
        taskRepeater = new TaskRepeater(tasksRunner::runNextTask);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // A registration failure is printed and ignored. Retries then come only from the doubling
        // delay.
        try {
            context.registerReceiver(networkStateReceiver, filter);
        } catch (Exception throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Double-checked locking on the volatile field creates the instance once, even with concurrent
     * callers.
     */
    public static OfflineModeManager getInstance(Context ctx) {
        OfflineModeManager result = instance;
        if (result == null) {
            synchronized (OfflineModeManager.class) {
                result = instance;
                if (result == null) {
                    instance = result = new OfflineModeManager(ctx);
                }
            }
        }
        return result;
    }

    public final void add(DelayedTask task) {
        RunnerCallback doneCallback = new RunnerCallback(tasksRunner);
        RunnerCallback failedCallback = new RunnerCallback(tasksRunner);
        synchronized (task) {
            // Both callbacks are set under the task's lock, which notifyDone and notifyError use
            // when reading them.
            task.onDoneCallback = doneCallback;
            task.onFailedCallback = failedCallback;
        }
        synchronized (tasksRunner) {
            // drop tasks that the new one replaces
            Iterator<DelayedTask> queueIterator = tasksRunner.executionQueue.iterator();
            while (queueIterator.hasNext()) {
                // The new task decides which existing tasks it replaces. It is checked against
                // both collections because a queued task is also in allTasks.
                if (task.shouldDropOtherTaskWhenAdding(queueIterator.next())) {
                    queueIterator.remove();
                }
            }
            Iterator<DelayedTask> allIterator = tasksRunner.allTasks.iterator();
            while (allIterator.hasNext()) {
                if (task.shouldDropOtherTaskWhenAdding(allIterator.next())) {
                    allIterator.remove();
                }
            }
            tasksRunner.allTasks.add(task);
            tasksRunner.executionQueue.add(task);
        }
        // Called outside the lock; this does nothing if two tasks are already running.
        tasksRunner.runNextTask();
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // The device counts as online only if the active network is both connected and available.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected() && activeNetwork.isAvailable();
        return isConnected;
    }
}
