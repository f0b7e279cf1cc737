/*
 * Wraps a caller-supplied TextView as the row view, passing it and its type id straight on.
 */
package ru.jalvitia.konvent.viewholder;

import android.widget.TextView;

import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;

public final class TextViewHolder extends MyItemRecyclerViewAdapter.ViewHolder {

    public TextViewHolder(TextView textView, int typeId) {
        super(textView, typeId);
    }
}
