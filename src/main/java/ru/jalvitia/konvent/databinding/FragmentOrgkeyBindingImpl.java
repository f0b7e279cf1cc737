/*
 * Concrete row binding that shows an OrgKey's key and comment. It uses the same two dirty bits as
 * the edit binding: 2 for the first bind and 1 after setOrgkey. Both text views are rewritten when
 * either bit is pending, with null text when no OrgKey is bound.
 */
package ru.jalvitia.konvent.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.library.R$id;

import ru.jalvitia.konvent.db.model.OrgKey;

public final class FragmentOrgkeyBindingImpl extends FragmentOrgkeyBinding {
    public long mDirtyFlags = -1;

    public FragmentOrgkeyBindingImpl(DataBindingComponent component, View root) {
        // No id map is passed. The three slots are the root layout and the two tagged text views.
        this(component, root, mapBindings(component, root, 3, null));
    }

    private FragmentOrgkeyBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        // Slot 2 is the comment view and slot 1 the key view, in the superclass parameter order.
        super(component, root, (TextView) bindings[2], (TextView) bindings[1]);
        this.commentView.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.orgKeyView.setTag(null);
        root.setTag(R$id.dataBinding, this);
        synchronized (this) {
            // Forces the first bind to write both views, giving null text until an OrgKey is set.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public void setOrgkey(OrgKey orgkey) {
        this.mOrgkey = orgkey;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        synchronized (this) {
        }
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Both stay null unless a pending bit is set and an OrgKey exists.
        String key = null;
        String comment = null;
        // Take and clear under the lock, so a concurrent setOrgkey triggers another pass.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        OrgKey orgkey = this.mOrgkey;
        if (!((dirtyFlags & 3) == 0 || orgkey == null)) {
            key = orgkey.getKey();
            comment = orgkey.getComment();
        }
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.commentView, comment);
            TextViewBindingAdapter.setText(this.orgKeyView, key);
        }
    }
}
