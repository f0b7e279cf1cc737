/*
 * Concrete list-screen binding with no bound variables. It only resolves its views through the id
 * map and keeps one dirty bit. That bit is set at construction and cleared by the first
 * executeBindings, which writes nothing.
 */
package ru.jalvitia.konvent.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.library.R$id;
import androidx.recyclerview.widget.RecyclerView;

import ru.jalvitia.konvent.R;

public final class FragmentOrgkeyListBindingImpl extends FragmentOrgkeyListBinding {
    /**
     * Slot 1 is the title, which is mapped but not kept. Slots 2 to 4 become the two buttons and
     * the list.
     */
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags = -1;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.title, 1);
        sViewsWithIds.put(R.id.addFromClipButton, 2);
        sViewsWithIds.put(R.id.addButton, 3);
        sViewsWithIds.put(R.id.list, 4);
    }

    public FragmentOrgkeyListBindingImpl(DataBindingComponent component, View root) {
        // Five slots, since the highest slot used is 4.
        this(component, root, mapBindings(component, root, 5, sViewsWithIds));
    }

    private FragmentOrgkeyListBindingImpl(DataBindingComponent component, View root, Object[] bindings) {
        // Slot 3 is the add button and slot 2 the clipboard button, in the superclass parameter
        // order.
        super(component, root, (AppCompatImageButton) bindings[3], (AppCompatImageButton) bindings[2], (RecyclerView) bindings[4]);
        ((ConstraintLayout) bindings[0]).setTag(null);
        root.setTag(R$id.dataBinding, this);
        synchronized (this) {
            // Marks the single initial bind so hasPendingBindings reports true until it runs.
            this.mDirtyFlags = 1;
        }
        requestRebind();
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
        // There is no view text to write, so a bind only clears the flag.
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
