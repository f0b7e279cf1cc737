package ru.jalvitia.konvent.fragments;

import ru.jalvitia.konvent.viewholder.ItemListCheckHolder;

/**
 * Forwards selection changes from ItemListCheckHolder to SectionsFragment.onItemsSelectionChanged.
 */
public final class SectionsSelectionListener implements ItemListCheckHolder.ItemListCheckListener {
    public final /* synthetic */ int classId;
    public final /* synthetic */ SectionsFragment fragment;

    public /* synthetic */ SectionsSelectionListener(SectionsFragment sectionsFragment, int classId) {
        this.classId = classId;
        this.fragment = sectionsFragment;
    }

    public final void onSelectionChanged(int count, int previousCount) {
        int id = this.classId;
        SectionsFragment sectionsFragment = this.fragment;
        // Every classId value, including unexpected ones, reaches the same handler.
        switch (id) {
            case 0:
                sectionsFragment.onItemsSelectionChanged(count, previousCount);
                return;
            default:
                sectionsFragment.onItemsSelectionChanged(count, previousCount);
                return;
        }
    }
}
