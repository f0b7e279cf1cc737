/*
 * List row view for an Item that inflates its layout in each constructor, keeps the title view,
 * and shows the item's spanned name there on every refresh.
 */
package ru.jalvitia.konvent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.db.model.Item;

public class ItemViewInList extends ItemViewBase<Item> {

    public TextView title;

    public ItemViewInList(Context context) {
        super(context);
        setContentView(R.layout.v_item_in_list);

        title = findViewById(R.id.title);
    }

    public ItemViewInList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContentView(R.layout.v_item_in_list);

        title = findViewById(R.id.title);
    }

    @Override
    public final void refreshItem() {
        // Reads mItem directly, so it needs a bound item.
        title.setText(mItem.getSpannedName());
    }
}
