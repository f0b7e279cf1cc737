/*
 * Receives a task's write result and its updates; DbWriter calls it on the main thread.
 */
package ru.jalvitia.konvent.db.writer;

public interface IWriteDbCallback<T, Changes> {
    void onDbWritten(T result, Changes changes);
}
