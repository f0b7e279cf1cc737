/*
 * Runs queued DelayedTasks with at most two running at once. allTasks holds every task that has
 * not succeeded, and executionQueue holds those waiting in the current round. When the last
 * running task finishes and the queue is empty, every unfinished task is put back in the queue and
 * the callback is told whether any remain.
 */
package ru.jalvitia.konvent.offline;

import java.util.ArrayList;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class DelayedTasksRunner {
    public final ArrayList<DelayedTask> allTasks;
    public final PriorityQueue<DelayedTask> executionQueue;
    public final OnNoRequestsRunningCallback noRequestsRunningCallback;

    public final AtomicInteger runningTasksCounter;

    public DelayedTasksRunner(OnNoRequestsRunningCallback noRequestsRunningCallback) {
        executionQueue = new PriorityQueue<>();
        allTasks = new ArrayList<>();
        runningTasksCounter = new AtomicInteger(0);
        this.noRequestsRunningCallback = noRequestsRunningCallback;
    }

    public void runNextTask() {
        final DelayedTask task;
        synchronized (this) {
            // The counter is incremented under the same lock as the check. This stops two callers
            // that both see a count of 1 from each starting a task.
            task = (runningTasksCounter.get() < 2)
                    ? executionQueue.poll()
                    : null;
            if (task != null) {
                runningTasksCounter.incrementAndGet();
            }
        }

        if (task != null) {
            // The task runs outside the lock, so its callbacks can take the lock again.
            task.run();
        }
    }

    public void onTaskFinished() {
        // While other tasks are still running, the end-of-round check is skipped and another task
        // is started if there is room.
        if (runningTasksCounter.decrementAndGet() == 0) {
            final boolean shouldInformParent;
            final boolean tasksLeft;
            synchronized (this) {
                boolean allIsDone = runningTasksCounter.get() == 0 && executionQueue.size() == 0;
                shouldInformParent = allIsDone;
                if (allIsDone) {
                    tasksLeft = allTasks.size() > 0;
                    if (tasksLeft) {
                        // Failed tasks are still in allTasks and are requeued here. They are not
                        // started until something calls runNextTask again.
                        executionQueue.addAll(allTasks);
                    }
                } else {
                    tasksLeft = false;
                }
            }

            if (shouldInformParent) {
                noRequestsRunningCallback.onNoRequestsRunning(tasksLeft);
                // Returns without starting a task; the next round is left to the callback.
                return;
            }
        }
        runNextTask();
    }

    public interface OnNoRequestsRunningCallback {
        /**
         * called when no task is running and the execution queue is empty.
         * @param tasksLeft true if unfinished tasks were put back into the queue
         */
        void onNoRequestsRunning(boolean tasksLeft);
    }
}
