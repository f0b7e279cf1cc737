/*
 * Abstract layout base for views bound to one item of type T, holding the item and an item
 * listener. setItem stores the item and calls refreshItem, the hook that subclasses override to
 * redraw. The untyped overloads delegate to the typed ones.
 */
package ru.jalvitia.konvent.view;

import android.content.Context;
import android.util.AttributeSet;

import ru.jalvitia.konvent.db.model.Item;
import ru.jalvitia.lib.model.ItemBase;
import ru.jalvitia.lib.model.ItemContainer$ItemListener;
import ru.jalvitia.lib.view.RelativeLayoutFromResource2;

public abstract class ItemViewBase<T extends Item> extends RelativeLayoutFromResource2 {

    public T mItem;
    public ItemContainer$ItemListener<T> itemClickListener;

    public ItemViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(new SharedClickListener(this, 7));
    }

    public ItemViewBase(Context context) {
        super(context);

        setOnClickListener(new SharedClickListener(this, 7));
    }

    public void setContentView(int layout) {
        setContent(layout);
    }

    public void refreshItem() {}

    public ItemBase getItem() {
        return getItem_2();
    }

    /**
     * At runtime the cast to T is checked only against Item, so a non-Item argument throws
     * ClassCastException here.
     */
    @SuppressWarnings("unchecked")
    public void setItem(ItemBase item) {
        setItem((T)item);
    }

    public T getItem_2() {
        return mItem;
    }

    public void setItem(T item) {
        // Binding the same non-null item again still refreshes it, so changed contents are
        // redrawn. Binding null when null is already bound does nothing.
        if(mItem == item) {
            if(mItem != null) {
                refreshItem();
            }

            return;
        }
        mItem = item;

        refreshItem();
    }

    public void setItemListener(ItemContainer$ItemListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
