package ru.jalvitia.konvent.viewholder;

import android.view.ViewGroup;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.view.SharedClickListener;

/**
 * Row of the event page that offers to write a note; a tap opens the note editor for event.
 */
public final class AddNoteViewHolder extends MyItemRecyclerViewAdapter.ViewHolder {
    public Event event;

    public AddNoteViewHolder(ViewGroup parent, int typeId) {
        super(inflateView(parent, R.layout.v_add_note), typeId);
        itemView.setOnClickListener(new SharedClickListener(this, 8));
    }
}
