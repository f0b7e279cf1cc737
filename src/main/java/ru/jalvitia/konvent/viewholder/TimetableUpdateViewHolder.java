package ru.jalvitia.konvent.viewholder;

import android.view.ViewGroup;
import android.widget.TextView;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.db.model.SignificantTimetableUpdate;
import ru.jalvitia.konvent.model.Message;

public final class TimetableUpdateViewHolder extends MyItemRecyclerViewAdapter.ViewHolder {
    public final TextView titleView;
    public SignificantTimetableUpdate update;

    public TimetableUpdateViewHolder(ViewGroup parent, int type) {
        super(inflateView(parent, R.layout.v_timetable_update), type);
        titleView = itemView.findViewById(R.id.updateTitle);
        // update is set when bound. Taps before that, or with a null update, are ignored;
        // otherwise badgeText is shown as a long message.
        itemView.setOnClickListener(clickedView -> {
            if (update != null) {
                Message.showMessageLong(itemView, update.badgeText);
            }
        });
    }
}
