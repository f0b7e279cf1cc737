/*
 * Adapter for the org key list, backed by the public mValues list that OrgKeyListFragment fills
 * and edits directly. Each row binds one OrgKey and, on click, opens EditOrgKeyFragment with the
 * list fragment as target. remove takes a swiped row out, deletes its key through the database
 * writer, refreshes the paste button and offers undo, keeping the removed key and its position in
 * two fields.
 */
package ru.jalvitia.konvent.dialog.orgkeys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.databinding.FragmentOrgkeyBinding;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.OrgKey;
import ru.jalvitia.konvent.view.SharedClickListener;

/**
 * {@link RecyclerView.Adapter} that can display a {@link OrgKey}.
 */
public final class OrgKeyRecyclerViewAdapter extends RecyclerView.Adapter {

    public final OrgKeyListFragment parentFragment;

    public final ArrayList<OrgKey> mValues = new ArrayList<>();

    /**
     * Only the last removed key and its position are kept; a second removal before undo overwrites
     * them.
     */
    public OrgKey mRecentlyDeletedItem;
    public int mRecentlyDeletedItemPosition;

    public OrgKeyRecyclerViewAdapter(OrgKeyListFragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(FragmentOrgkeyBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final OrgKey orgKey = mValues.get(position);
        viewHolder.mBinding.setOrgkey(orgKey);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Removes the swiped row and deletes its key. The snackbar's undo puts the key back at its
     * position and saves it again (SharedClickListener kind 4).
     */
    public void remove(int position) {
        mRecentlyDeletedItem = mValues.get(position);
        mRecentlyDeletedItemPosition = position;
        mValues.remove(position);
        notifyItemRemoved(position);
        // The delete is issued at once, before the snackbar appears, and no result is awaited.
        Db.writer(getContext()).fullDelete(mRecentlyDeletedItem, null);
        // The removed key may have matched the clip text, so the paste button can become visible
        // now.
        parentFragment.updatePasteButton();
        // The message formats the removed key into R.string.keyDeleted and stays for the long
        // snackbar duration.
        Snackbar.make(parentFragment.binder.list,
                getContext().getString(R.string.keyDeleted, mRecentlyDeletedItem.getKey()), Snackbar.LENGTH_LONG)
                .setAction(R.string.undo, new SharedClickListener(this, 4))
                .show();
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public final OrgKeyRecyclerViewAdapter adapter = OrgKeyRecyclerViewAdapter.this;
        public final FragmentOrgkeyBinding mBinding;

        public ViewHolder(final FragmentOrgkeyBinding binding) {
            super(binding.mRoot);
            mBinding = binding;
            // The click reads the key currently bound to this row, so a recycled holder opens
            // whichever key it now shows.
            mBinding.mRoot.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    final EditOrgKeyFragment editOrgKeyFragment = EditOrgKeyFragment.newInstance(mBinding.mOrgkey);
                    editOrgKeyFragment.setTargetFragment(parentFragment, 0);
                    editOrgKeyFragment.show(parentFragment.getParentFragmentManager(), "dialog2");
                }
            });
        }
    }

    public Context getContext() {
        return parentFragment.getContext();
    }
}
