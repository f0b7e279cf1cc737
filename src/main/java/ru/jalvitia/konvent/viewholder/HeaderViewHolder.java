/*
 * Holds a row whose given parent is the row view itself, so the header title view is looked up
 * directly inside it.
 */
package ru.jalvitia.konvent.viewholder;

import android.view.ViewGroup;
import android.widget.TextView;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;

public final class HeaderViewHolder extends MyItemRecyclerViewAdapter.ViewHolder {
    public final TextView titleView;

    public HeaderViewHolder(ViewGroup parent, int type) {
        super(parent, type);
        titleView = parent.findViewById(R.id.headerTextView);
    }
}
