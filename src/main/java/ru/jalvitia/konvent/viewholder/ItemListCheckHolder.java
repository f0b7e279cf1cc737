/*
 * Tracks which list positions are checked, as boxed Integers in check order, and reports each
 * change to a listener along with the count before it.
 */
package ru.jalvitia.konvent.viewholder;

import java.io.Serializable;
import java.util.ArrayList;

public final class ItemListCheckHolder implements CheckableItemViewHolder.ItemCheckedListener, Serializable {
    public final ItemListCheckListener listener;
    public final ArrayList checkedItems;

    public ItemListCheckHolder(ItemListCheckListener listener) {
        this.checkedItems = new ArrayList();
        this.listener = listener;
    }


    @Override
    public final void onItemChecked(int pos, boolean isChecked) {
        // Boxing to Object makes remove below call remove(Object), dropping the matching value
        // rather than the element at index pos.
        final Object item = pos;
        final int previousCount = this.checkedItems.size();
        if (isChecked) {
            this.checkedItems.add(item);
        } else {
            this.checkedItems.remove(item);
        }
        // For example, with two positions checked, unchecking one calls onSelectionChanged(1, 2).
        this.listener.onSelectionChanged(this.checkedItems.size(), previousCount);
    }

    /**
     * Restores a saved selection; nothing is reported to the listener for these initial positions.
     */
    public ItemListCheckHolder(ItemListCheckListener listener, int[] checkedItems) {
        this(listener);
        for (int pos : checkedItems) {
            this.checkedItems.add(pos);
        }
    }

    /**
     * Unboxes the stored positions into an array in the order they were checked; an empty
     * selection gives an empty array.
     */
    public final int[] getCheckedItems() {
        final int arrayLen = this.checkedItems.size();
        final int[] result = new int[arrayLen];
        for (int i = 0; i < arrayLen; i++) {
            result[i] = (int) this.checkedItems.get(i);
        }
        return result;
    }

    public final int getCheckedCount() {
        return this.checkedItems.size();
    }

    public interface ItemListCheckListener {
        void onSelectionChanged(int count, int previousCount);
    }
}
