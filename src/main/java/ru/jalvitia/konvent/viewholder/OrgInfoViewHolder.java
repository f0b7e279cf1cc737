/*
 * Inflates the v_org_info layout as the row and keeps references to its title and message text
 * views for the adapter to fill.
 */
package ru.jalvitia.konvent.viewholder;

import android.view.ViewGroup;
import android.widget.TextView;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;

public final class OrgInfoViewHolder extends MyItemRecyclerViewAdapter.ViewHolder {
    public final TextView titleView;
    public final TextView messageView;

    public OrgInfoViewHolder(ViewGroup parent, int viewType) {
        super(inflateView(parent, R.layout.v_org_info), viewType);
        titleView = itemView.findViewById(R.id.t_title);
        messageView = itemView.findViewById(R.id.t_message);
    }
}
