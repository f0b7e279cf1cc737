package ru.jalvitia.konvent.viewholder;

import android.view.ViewGroup;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.view.RoomView2$$ExternalSyntheticLambda0;

/**
 * Row of the event page that offers to write a note; a tap opens the note editor for event.
 */
public final class AddNoteViewHolder extends MyItemRecyclerViewAdapter.ViewHolder {
    public Event event;

    public AddNoteViewHolder(ViewGroup parent, int typeId) {
        super(inflateView(parent, R.layout.v_add_note), typeId);
        itemView.setOnClickListener(new RoomView2$$ExternalSyntheticLambda0(this, 8));
    }
}
