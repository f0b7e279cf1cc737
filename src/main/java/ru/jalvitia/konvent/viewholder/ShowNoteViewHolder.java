package ru.jalvitia.konvent.viewholder;

import android.view.ViewGroup;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.view.BetterShowMoreTextView;
import ru.jalvitia.konvent.view.SharedClickListener;

public final class ShowNoteViewHolder extends MyItemRecyclerViewAdapter.ViewHolder {
    public final BetterShowMoreTextView textView;
    public Event event;

    /**
     * Parent is the row view itself. Tapping the note text opens the note editor; tapping the rest
     * of the row toggles the note between 3 lines and the full text.
     */
    public ShowNoteViewHolder(ViewGroup parent, int typeId) {
        super(parent, typeId);
        textView = parent.findViewById(R.id.noteText);
        parent.setOnClickListener(v -> {
            textView.switchFullText();
        });
        textView.setOnClickListener(new SharedClickListener(this, 11));

        textView.setMaxVisibleLines(3);
    }

}
