/*
 * Handles clicks on two kinds of rows through one class, with classId choosing how adapter and
 * holder are cast. Both are kept as Object, so the casts in onClick hold only when the constructor
 * got the pair that matches classId. Class id 0 is used by CheckableItemViewHolder; any other
 * value takes the timetable-change branch.
 */
package ru.jalvitia.konvent.viewholder;

import android.content.Context;
import android.view.View;

import ru.jalvitia.konvent.activity.Main2Activity;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.fragments.SelectedEventChangedRecyclerViewAdapter;
import ru.jalvitia.konvent.manager.AppPreferences;
import ru.jalvitia.konvent.model.PageDescription;

// Row click listener; classId selects which adapter and holder types are handled.
public final class RowClickListener implements View.OnClickListener {
    /**
     * Only 0 has its own branch; every other value falls to default, which ignores adapter.
     */
    public final int classId;
    public final Object adapter;
    public final Object holder;

    public RowClickListener(Object adapter, Object holder, int classId) {
        this.classId = classId;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0: {
                // A checkable row opens its item on the page behind the list.
                MyItemRecyclerViewAdapter itemAdapter = (MyItemRecyclerViewAdapter) this.adapter;
                CheckableItemViewHolder itemHolder = (CheckableItemViewHolder) this.holder;
                // A click before setItem, or with no listener set on the adapter, does nothing.
                if (itemHolder.item != null && itemAdapter.listener != null) {
                    itemAdapter.listener.onItemClicked(itemHolder.item);
                }
                return;
            }
            default: {
                // A changed event of a timetable update opens that event's page.
                SelectedEventChangedRecyclerViewAdapter.ViewHolder changeHolder =
                        (SelectedEventChangedRecyclerViewAdapter.ViewHolder) this.holder;
                // A holder not yet bound leaves mItem null, and the click is ignored.
                if (changeHolder.mItem != null) {
                    Context context = view.getContext();
                    // Page 4 with an event id is the event page, as Main2ActivityTest also opens
                    // it; the show options are read from preferences on each click.
                    Main2Activity.showPage(context, new PageDescription(4,
                            AppPreferences.getInstance(context).getEventShowOptions(), changeHolder.mItem.eventId));
                }
                return;
            }
        }
    }
}
