/*
 * Uses the given parent as the row view itself and finds the show/hide icon inside it for the
 * adapter to update.
 */
package ru.jalvitia.konvent.viewholder;

import android.view.ViewGroup;
import android.widget.ImageView;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;

public final class WhosHereViewHolder extends MyItemRecyclerViewAdapter.ViewHolder {
    public final ImageView showHideIcon;

    public WhosHereViewHolder(ViewGroup parent, int viewType) {
        super(parent, viewType);
        showHideIcon = parent.findViewById(R.id.showHide);
    }

}
