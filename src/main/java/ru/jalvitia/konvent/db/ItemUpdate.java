/*
 * Immutable pair holding an item's new state and its previous state.
 */
package ru.jalvitia.konvent.db;

public class ItemUpdate<T> {

    private final T item;
    private final T oldItem;

    public ItemUpdate(T item, T oldItem) {
        this.item = item;
        this.oldItem = oldItem;
    }

    public T getItem() {
        return item;
    }

    public T getOldItem() {
        return oldItem;
    }
}
