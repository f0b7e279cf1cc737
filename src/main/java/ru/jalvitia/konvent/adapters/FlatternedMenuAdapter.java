/*
 * Presents a menu item's whole submenu tree as one flat adapter list. The constructor walks the
 * tree depth-first through addSubMenu, storing each item, wrapped with the submenu it came from,
 * before the items of its own submenu. getCount and getItem read that list rather than
 * ArrayAdapter's own storage. getView returns only the root item's icon sized to the action bar.
 * getDropDownView builds a row per entry: a title for items that open a submenu, and a standard
 * menu-item row for plain, checkbox and radio items.
 */
package ru.jalvitia.konvent.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.ListMenuItemView;
import androidx.appcompat.view.menu.MenuItemImpl;

import java.util.ArrayList;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.util.Util;

public final class FlatternedMenuAdapter extends ArrayAdapter<FlatternedMenuAdapter.MenuItemWrapper> {

    /**
     * Exposes a menu item through Checkable, passing check state straight to the item.
     */
    public static final class MenuItemWrapper implements Checkable {
        public final MenuItem mItem;
        public final SubMenu parentMenu;

        public MenuItemWrapper(MenuItem item, SubMenu parentMenu) {
            mItem = item;
            this.parentMenu = parentMenu;
        }

        @Override
        public boolean isChecked() {
            return mItem.isChecked();
        }

        public final boolean isExclusiveCheckable() {
            // Only the appcompat implementation reports membership of an exclusive (radio) group;
            // any other MenuItem counts as not exclusive.
            if (mItem instanceof MenuItemImpl) {
                return ((MenuItemImpl) mItem).isExclusiveCheckable();
            } else {
                return false;
            }
        }

        @Override
        public void setChecked(boolean checked) {
            mItem.setChecked(checked);
        }

        @Override
        public void toggle() {
            mItem.setChecked(!mItem.isChecked());
        }
    }

    public final MenuItem mRootItem;
    public final ArrayList<MenuItemWrapper> items = new ArrayList<>();
    public final Context actionbarContext;

    public FlatternedMenuAdapter(Context context, MenuItem parentItem) {
        // Resource id 0 is never inflated, since both view methods are overridden; the AppTheme
        // wrapper is the context the drop-down rows are inflated with.
        super(new ContextThemeWrapper(context, R.style.AppTheme), 0);
        mRootItem = parentItem;
        addSubMenu(parentItem.getSubMenu());

        final int resId = Util.getResIdFromAttribute(context, R.attr.actionBarTheme);
        // The action bar theme named in the caller's theme styles the collapsed icon and the row
        // backgrounds; when that attribute is unset the caller's context is used as is.
        actionbarContext = resId != 0 ? new ContextThemeWrapper(context, resId) : context;
    }

    public final void addSubMenu(SubMenu menu) {
        if (menu == null) {
            return;
        }
        // Each item is added before recursing into its own submenu, so a menu holding A (with
        // submenu A1) and then B is listed as A, A1, B; a null submenu ends that branch.
        final int size = menu.size();
        for (int i = 0; i < size; i++) {
            final MenuItem menuItem = menu.getItem(i);
            items.add(new MenuItemWrapper(menuItem, menu));
            addSubMenu(menuItem.getSubMenu());
        }
    }

    @Override
    public int getItemViewType(int position) {
        final MenuItemWrapper item = getItem(position);
        // The order of checks sets priority: an item with a submenu is a title even if checkable,
        // and the radio test comes before the wider checkable test. Type 0 is only for a null
        // entry.
        if (item == null) {
            return 0;
        } else if (item.mItem.getSubMenu() != null) {
            return 2;
        } else if (item.isExclusiveCheckable()) {
            return 4; // radiobutton type
        } else if (item.mItem.isCheckable()) {
            return 3; // checkbox type
        } else {
            return 1;
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A new ImageView is made on every call, ignoring position and convertView, so every
        // position shows the same root icon.
        final ImageView iv = new ImageView(actionbarContext);
        iv.setImageDrawable(mRootItem.getIcon());
        final TypedValue value = new TypedValue();
        final int size;
        if (actionbarContext.getTheme().resolveAttribute(R.attr.actionBarSize, value, true)) {
            // The icon is a square the height of the action bar; if actionBarSize cannot be
            // resolved it is sized 0 by 0.
            size = TypedValue.complexToDimensionPixelSize(value.data,
                    actionbarContext.getResources().getDisplayMetrics());
        } else {
            size = 0;
        }
        iv.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iv.setBackgroundResource(Util.getResIdFromAttribute(
                actionbarContext, R.attr.selectableItemBackgroundBorderless));
        return iv;
    }

    @Nullable
    @Override
    public MenuItemWrapper getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final int itemViewType = getItemViewType(position);
        final MenuItemWrapper menuItemWrapper = getItem(position);

        View view = convertView;

        // A recycled view may come from a row of another type, so each branch reuses it only when
        // it is of the class needed and otherwise inflates a new one.
        switch (itemViewType) {
            case 0:
                view = new View(getContext());
                break;
            case 2:
                if (!(view instanceof TextView)) {
                    final LayoutInflater inflater = LayoutInflater.from(getContext());
                    view = inflater.inflate(R.layout.v_submenu_title, parent, false);
                }
                break;
            case 1:
            case 3:
            case 4:
                if (!(view instanceof ListMenuItemView)) {
                    final LayoutInflater inflater = LayoutInflater.from(getContext());
                    view = inflater.inflate(R.layout.v_popup_menu_item_layout, parent, false);
                    view.setBackgroundResource(Util.getResIdFromAttribute(
                            actionbarContext, android.R.attr.selectableItemBackground));
                }
                break;
        }

        switch (itemViewType) {
            case 0:
                break;
            case 1:
            case 3:
            case 4:
                final ListMenuItemView listItemView = (ListMenuItemView) view;
                // initialize needs the appcompat MenuItemImpl, so plain, checkbox and radio
                // entries must wrap that class.
                listItemView.initialize((MenuItemImpl) menuItemWrapper.mItem, 0);
                break;
            case 2:
                final TextView tv = (TextView) view;
                tv.setText(menuItemWrapper.mItem.getTitle());
                break;
            default:
                throw new RuntimeException("not implemented for type=" + itemViewType);
        }
        return view;
    }
}
