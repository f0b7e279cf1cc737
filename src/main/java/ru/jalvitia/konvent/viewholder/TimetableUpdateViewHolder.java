/*
 * Inflates the v_timetable_update layout and keeps its title view; the whole row, not only the
 * title, is tappable.
 */
package ru.jalvitia.konvent.viewholder;

import android.view.ViewGroup;
import android.widget.TextView;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.db.model.SignificantTimetableUpdate;
import ru.jalvitia.konvent.view.SharedClickListener;

public final class TimetableUpdateViewHolder extends MyItemRecyclerViewAdapter.ViewHolder {
    public final TextView titleView;
    public SignificantTimetableUpdate update;

    public TimetableUpdateViewHolder(ViewGroup parent, int type) {
        // The row comes from inflating the layout, unlike holders here that treat the given parent
        // as the row.
        super(inflateView(parent, R.layout.v_timetable_update), type);
        titleView = itemView.findViewById(R.id.updateTitle);
        // update is set when bound; a tap opens the page of its event changes (page 9).
        itemView.setOnClickListener(new SharedClickListener(this, 12));
    }
}
