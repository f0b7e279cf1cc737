/*
 * Runs database write tasks one after another on a background thread and reports on the Android
 * main thread. postWrite wraps a task and its optional callback in a DbUpdate and queues it.
 * DbUpdate.run executes the write, reads the task's updates, then posts the callback and listener
 * notices through a main-looper Handler. Weakly held listeners get one notice when a task starts
 * and one when it ends, on success or on SQLException.
 */
package ru.jalvitia.konvent.db.writer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.jalvitia.konvent.db.Daos;
import ru.jalvitia.konvent.util.Util;

public class DbWriter {
    private final static long KEEP_ALIVE = 1000L;
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler;
    private final Daos db;
    /**
     * Weak references, so registering does not keep a listener alive; cleared entries are pruned
     * while notifying.
     */
    private final List<WeakReference<DbWriterListener>> listeners;

    public DbWriter(Daos db) {
        // Core size 0, at most one thread and an unbounded queue. The executor starts a thread
        // whenever none is running, so tasks run one at a time in the order posted, and an idle
        // thread ends after KEEP_ALIVE (1000 ms).
        executor = new ThreadPoolExecutor(0, 1, KEEP_ALIVE, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        mainHandler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<>();
        this.db = db;
    }

    /**
     * Reached only through mainHandler posts, so the listener list is walked on the main thread.
     */
    private void notifyTaskStateChanged(IWriteDbTask task, boolean done) {
        for (int i = 0; i < listeners.size(); i++) {
            DbWriterListener l = listeners.get(i).get();
            if(l == null) {
                // Removing shifts the next entry into index i, so i is decremented to avoid
                // skipping it. Example: with [cleared, A], A moves to index 0 and is still
                // notified.
                listeners.remove(i);
                i--;
            } else {
                l.onDbWriterStateChanged(task, done);
            }
        }
    }

    public void addListener(DbWriterListener l) {
        listeners.add(new WeakReference<>(l));
    }

    public interface DbWriterListener {
        void onDbWriterStateChanged(IWriteDbTask writer, boolean isDone);
    }

    public class DbUpdate<T, Changes> implements Runnable {
        private final IWriteDbTask<T, Changes> task;
        private final IWriteDbCallback<T, Changes> callback;

        public DbUpdate(IWriteDbTask<T, Changes> task, IWriteDbCallback<T, Changes> callback) {
            this.task = task;
            this.callback = callback;
        }

        /**
         * The start notice is posted before write begins, so each listener gets the false call
         * before the matching true call.
         */
        public void run() {
            //noinspection unchecked
            mainHandler.post(() -> notifyTaskStateChanged(task, false));

            T result;
            try {
                result = task.write(db);
            } catch (SQLException e) {
                Log.e("SQL", "exec write task: ", e);
                Util.handleSilentException(e);
                //noinspection unchecked
                mainHandler.post(() -> notifyTaskStateChanged(task, true));
                // On SQLException the callback is never called; listeners still receive the done
                // notice.
                return;
            }

            Changes updates;
            synchronized (this) {
                updates = task.getUpdates();
            }
            // callback may be null. It is posted before the done notice, and the Handler runs
            // posts in order, so listeners see isDone only after onDbWritten has run.
            if(callback != null) {
                mainHandler.post(() -> callback.onDbWritten(result, updates));
            }
            //noinspection unchecked
            mainHandler.post(() -> notifyTaskStateChanged(task, true));
        }
    }

    public <T, Changes> void postWrite(IWriteDbTask<T, Changes> task, IWriteDbCallback<T, Changes> callback) {
        executor.execute(new DbUpdate<>(task, callback));
    }
}
