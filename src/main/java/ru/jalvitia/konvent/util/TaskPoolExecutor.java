package ru.jalvitia.konvent.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool for background work (network requests, calendar updates). Its threads are daemons,
 * so an idle pool keeps no process alive.
 */
public final class TaskPoolExecutor implements Executor {
    public static final TaskPoolExecutor INSTANCE = new TaskPoolExecutor();

    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "TaskPoolExecutor");
        thread.setDaemon(true);
        return thread;
    });

    private TaskPoolExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }
}
