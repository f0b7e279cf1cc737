/*
 * Concrete binding that writes an OrgKey's key and comment into the two edit texts. mDirtyFlags
 * uses bit value 1 for "orgkey changed" and bit value 2 for "initial bind". The constructor sets 2
 * and requests a rebind, setOrgkey ORs in 1, and executeBindings takes and clears the flags under
 * the lock. It writes both texts if either bit was set.
 */
package ru.jalvitia.konvent.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.library.R$id;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.db.model.OrgKey;

public final class FragmentEditOrgKeyBindingImpl extends FragmentEditOrgKeyBinding {
    public static final SparseIntArray sViewsWithIds;
    /**
     * The -1 is replaced by 2 in the constructor before any bind runs.
     */
    public long mDirtyFlags = -1;

    static {
        // Maps view ids to slots in the bindings array. Slots 0 to 2 are not listed; the
        // constructor reads them as the root layout, the key edit text and the comment edit text.
        // Slots 3 and 5 are mapped but not kept in fields.
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.title, 3);
        sViewsWithIds.put(R.id.orgKeyEditLayout, 4);
        sViewsWithIds.put(R.id.commentEditLayout, 5);
        sViewsWithIds.put(R.id.deleteButton, 6);
        sViewsWithIds.put(R.id.okButton, 7);
    }

    public FragmentEditOrgKeyBindingImpl(DataBindingComponent component, View root) {
        // Eight slots, since the highest slot used is 7.
        this(component, root, mapBindings(component, root, 8, sViewsWithIds));
    }

    private FragmentEditOrgKeyBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        // Slot 2 is the comment field and slot 1 the key field, matching the superclass parameter
        // order.
        super(component, root, (TextInputEditText) bindings[2], (Button) bindings[6], (Button) bindings[7], (TextInputLayout) bindings[4], (TextInputEditText) bindings[1]);
        this.commentEditText.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.orgKeyEditText.setTag(null);
        // Lets the library find this binding from the root view.
        root.setTag(R$id.dataBinding, this);
        synchronized (this) {
            // Forces the first executeBindings to write both texts even if no OrgKey is ever set.
            // Both texts are then set to null.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public void setOrgkey(OrgKey orgkey) {
        this.mOrgkey = orgkey;
        synchronized (this) {
            // Set after mOrgkey is stored, so the pending bind sees the new key.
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
        String key = null;
        String comment = null;
        synchronized (this) {
            // Read and clear together under the lock. A setOrgkey during the bind sets a fresh bit
            // and causes another pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        OrgKey orgkey = this.mOrgkey;
        // For example, flags 2 with no orgkey leave key and comment null and clear both fields.
        // Flags 1 with an orgkey copy its values.
        if (!((dirtyFlags & 3) == 0 || orgkey == null)) {
            key = orgkey.getKey();
            comment = orgkey.getComment();
        }
        if ((dirtyFlags & 3) != 0) {
            TextViewBindingAdapter.setText(this.commentEditText, comment);
            TextViewBindingAdapter.setText(this.orgKeyEditText, key);
        }
    }
}
