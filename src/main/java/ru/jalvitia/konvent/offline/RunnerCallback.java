/*
 * Connects task completion to the runner. Success removes the task from allTasks so it is not
 * requeued, while failure leaves it there for the next round. Both then report a finished task to
 * the runner.
 */
package ru.jalvitia.konvent.offline;

final class RunnerCallback implements DelayedTask.ITaskDoneCallback, DelayedTask.ITaskFailedCallback {
    final DelayedTasksRunner runner;

    RunnerCallback(DelayedTasksRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onTaskDoneCallback(DelayedTask task) {
        synchronized (runner) {
            // Removed under the runner's lock, the same lock that add and the connectivity
            // receiver hold while using allTasks.
            runner.allTasks.remove(task);
        }
        runner.onTaskFinished();
    }

    @Override
    public void onTaskFailedCallback() {
        runner.onTaskFinished();
    }
}
