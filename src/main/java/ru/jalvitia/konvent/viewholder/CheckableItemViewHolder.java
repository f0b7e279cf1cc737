package ru.jalvitia.konvent.viewholder;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.db.model.Item;

/**
 * List row with a check box. Checking reports the item's id to the listener; a tap on the row
 * opens the item.
 */
public final class CheckableItemViewHolder extends MyItemRecyclerViewAdapter.ViewHolder
        implements CompoundButton.OnCheckedChangeListener {
    public final CheckBox checkBox;
    public final TextView title;
    public Item item;
    public ItemCheckedListener listener;
    /**
     * Raised while setItem sets the box from code, so binding is not reported as a check.
     */
    public boolean ignoreUpdates;

    public CheckableItemViewHolder(ViewGroup parent, int viewType, MyItemRecyclerViewAdapter adapter) {
        super(inflateView(parent, R.layout.v_checkable_item), viewType);
        checkBox = itemView.findViewById(R.id.checkBox);
        title = itemView.findViewById(R.id.title);
        checkBox.setSaveEnabled(false);
        checkBox.setOnCheckedChangeListener(this);
        itemView.setOnClickListener(new RowClickListener(adapter, this, 0));
    }

    public final void setItem(Item item, boolean checked, ItemCheckedListener listener) {
        this.item = item;
        this.listener = listener;
        ignoreUpdates = true;
        title.setText(item.getSpannedName());
        checkBox.setChecked(checked);
        ignoreUpdates = false;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ignoreUpdates || item == null) return;
        if (listener != null) {
            listener.onItemChecked(item.getId(), isChecked);
        }
    }

    public interface ItemCheckedListener {
        void onItemChecked(int pos, boolean isChecked);
    }
}
