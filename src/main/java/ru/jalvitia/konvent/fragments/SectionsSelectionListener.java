/*
 * Passes each selection change from an item list, as the new count and the previous count, on to
 * the SectionsFragment it was made for.
 */
package ru.jalvitia.konvent.fragments;

import ru.jalvitia.konvent.viewholder.ItemListCheckHolder;

/**
 * Forwards selection changes from ItemListCheckHolder to SectionsFragment.onItemsSelectionChanged.
 */
public final class SectionsSelectionListener implements ItemListCheckHolder.ItemListCheckListener {
    public final int classId;
    public final SectionsFragment fragment;

    /**
     * Both fields are final, so each listener stays bound to one fragment and one classId.
     */
    public SectionsSelectionListener(SectionsFragment sectionsFragment, int classId) {
        this.classId = classId;
        this.fragment = sectionsFragment;
    }

    public final void onSelectionChanged(int count, int previousCount) {
        // Every classId value, including unexpected ones, reaches the same handler.
        switch (this.classId) {
            case 0:
                this.fragment.onItemsSelectionChanged(count, previousCount);
                return;
            default:
                this.fragment.onItemsSelectionChanged(count, previousCount);
                return;
        }
    }
}
