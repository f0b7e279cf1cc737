package ru.jalvitia.konvent.viewholder;

import android.view.ViewGroup;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.view.BetterShowMoreTextView;

public final class ShowNoteViewHolder extends MyItemRecyclerViewAdapter.ViewHolder {
    public final BetterShowMoreTextView textView;
    public Event event;

    /**
     * Parent is the row view itself. Tapping anywhere on it toggles the note between 3 lines and
     * the full text.
     */
    public ShowNoteViewHolder(ViewGroup parent, int typeId) {
        super(parent, typeId);
        textView = parent.findViewById(R.id.noteText);
        parent.setOnClickListener(v -> {
            textView.switchFullText();
        });

        textView.setMaxVisibleLines(3);
    }

}
