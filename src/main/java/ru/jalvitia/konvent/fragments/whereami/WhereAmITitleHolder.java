/*
 * Holder for the title row: inflates the title layout into the parent without attaching it, as
 * RecyclerView requires, and passes the type on.
 */
package ru.jalvitia.konvent.fragments.whereami;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.jalvitia.konvent.R;

public final class WhereAmITitleHolder extends WhereAmIRecyclerViewAdapter.ViewHolder {
    public WhereAmITitleHolder(ViewGroup parent, int type) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v_where_am_i_title, parent, false), type);
    }
}
