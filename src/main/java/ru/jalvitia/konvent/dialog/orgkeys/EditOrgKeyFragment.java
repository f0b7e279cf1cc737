/*
 * Dialog for editing a single org key. newInstance stores the key, possibly null, in the arguments
 * as a serializable. onCreate reads it back and falls back to a new empty OrgKey. onCreateView
 * binds that key to the layout and hands the binding to EditOrgKeyViewHolder, which wires the
 * buttons.
 */
package ru.jalvitia.konvent.dialog.orgkeys;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.jalvitia.konvent.databinding.FragmentEditOrgKeyBinding;
import ru.jalvitia.konvent.db.model.OrgKey;
import ru.jalvitia.konvent.dialog.FixCloseDialogFragment;

public class EditOrgKeyFragment extends FixCloseDialogFragment {
    public OrgKey orgKey;

    public static EditOrgKeyFragment newInstance(final OrgKey orgKey) {
        final EditOrgKeyFragment f = new EditOrgKeyFragment();
        final Bundle b = new Bundle();
        b.putSerializable("orgKey", orgKey);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            orgKey = (OrgKey) getArguments().getSerializable("orgKey");
        }
        // A null argument, as the add button passes, yields a fresh key, so the binding in
        // onCreateView always gets a non-null key.
        if (orgKey == null) {
            orgKey = new OrgKey();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final FragmentEditOrgKeyBinding binder = FragmentEditOrgKeyBinding.inflate(inflater, container, false);

        binder.setOrgkey(orgKey);

        // The holder is not stored in a field; the listeners it registers capture it, so it stays
        // reachable through the views.
        new EditOrgKeyViewHolder(binder, this);

        return binder.getRoot();
    }
}
