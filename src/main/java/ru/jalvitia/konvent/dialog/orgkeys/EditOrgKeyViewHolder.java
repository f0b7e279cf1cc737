/*
 * Wires the buttons of the org key edit dialog to the database writer. The ok handler trims the
 * entered key and rejects an empty one with a field error. A key with a nonzero id is saved
 * directly; otherwise the stored keys are first checked for a duplicate. Either save path passes
 * the written key to the target OrgKeyListFragment and dismisses the dialog. The delete button is
 * hidden for keys with id 0; otherwise it deletes the key and closes the dialog at once.
 */
package ru.jalvitia.konvent.dialog.orgkeys;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.databinding.FragmentEditOrgKeyBinding;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.OrgKey;
import ru.jalvitia.konvent.db.writer.IWriteDbCallback;
import ru.jalvitia.konvent.manager.ResultCallback;
import ru.jalvitia.konvent.model.Message;
import ru.jalvitia.konvent.util.TextInputLayoutErrorWatcher;

public final class EditOrgKeyViewHolder {
    public final FragmentEditOrgKeyBinding binding;
    public final EditOrgKeyFragment fragment;

    public EditOrgKeyViewHolder(final FragmentEditOrgKeyBinding binding, final EditOrgKeyFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;

        binding.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String key;
                final CharSequence comment;
                {
                    final CharSequence k = binding.orgKeyEditText.getText();
                    comment = binding.commentEditText.getText();
                    key = k == null ? "" : k.toString().trim();
                }

                if (key.length() == 0) {
                    binding.orgKeyEditLayout.setError(binding.mRoot.getContext().getString(R.string.shouldEnterKey));
                    return;
                }

                final Context context = binding.mRoot.getContext().getApplicationContext();
                
                final OrgKey exstedOrgKey = binding.mOrgkey;
                // A nonzero id is treated as an existing key: it is updated in place and saved,
                // and the duplicate scan below runs only for keys with id 0.
                if (exstedOrgKey != null && exstedOrgKey.getId() != 0) {
                    exstedOrgKey.setKey(key);
                    exstedOrgKey.setComment(comment.toString());
                    Db.writer(context)
                            .saveOrgKey(exstedOrgKey, new IWriteDbCallback() {
                                @Override
                                public void onDbWritten(final Object ok, final Object ror) {
                                    final OrgKey newOrgKey = (OrgKey) ok;

                                    // The result goes to the target fragment set by whoever opened
                                    // the dialog; any other kind of target gets no update, though
                                    // the dialog still closes.
                                    final Fragment tf = fragment.getTargetFragment();
                                    if (tf instanceof OrgKeyListFragment) {
                                        ((OrgKeyListFragment) tf).onOrgKeyChanged(newOrgKey);
                                    }
                                    fragment.dismiss();
                                }
                            });
                    return;
                }
                // New keys are compared with every stored key from list(false). An exact match of
                // the trimmed entry, for example "abc" against a stored "abc", shows a message and
                // keeps the dialog open.
                for (final OrgKey key1 : Db.getInstance(v.getContext()).getOrgKeyDao().list(false)) {
                    if (key.equals(key1.getKey())) {
                        new Message(v, "Уже есть такой ключ").show();
                        return;
                    }
                }
                final OrgKey orgKey = binding.mOrgkey;
                if (orgKey != null) {
                    orgKey.setKey(key);
                    orgKey.setComment(comment == null ? null : comment.toString());
                    Db.writer(binding.mRoot.getContext())
                            .saveOrgKey(orgKey, new IWriteDbCallback() {
                                @Override
                                public void onDbWritten(final Object ok, final Object ror) {
                                    final OrgKey newOrgKey = (OrgKey) ok;

                                    final Fragment tf = fragment.getTargetFragment();
                                    if (tf instanceof OrgKeyListFragment) {
                                        ((OrgKeyListFragment) tf).onOrgKeyChanged(newOrgKey);
                                    }
                                    fragment.dismiss();
                                }
                            });
                }
            }
        });
        // A key with id 0 has nothing for the delete path to act on, so the button is hidden
        // rather than wired.
        if (binding.mOrgkey.getId() == 0) {
            binding.deleteButton.setVisibility(View.GONE);
        } else {
            binding.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final OrgKey orgKey = binding.mOrgkey;
                    if (orgKey != null) {
                        // The deleted flag is set before the write. The list then drops its
                        // entry with this id (ResultCallback kind 1).
                        orgKey.setDeleted(true);
                        Db.writer(binding.mRoot.getContext())
                                .fullDelete(orgKey, new ResultCallback(EditOrgKeyViewHolder.this, orgKey, 1));
                    }
                    // The dialog closes at once, without waiting for the delete to finish. The
                    // list update arrives later through the callback.
                    fragment.dismiss();
                }
            });
        }

        // One watcher serves as both the focus listener and the text watcher for the key field,
        // the field whose error the ok handler sets when the key is empty.
        final TextInputLayoutErrorWatcher errorWatcher = new TextInputLayoutErrorWatcher();
        final TextInputLayout orgKeyEditLayout = binding.orgKeyEditLayout;
        orgKeyEditLayout.getEditText().setOnFocusChangeListener(errorWatcher);
        orgKeyEditLayout.getEditText().addTextChangedListener(errorWatcher);
    }
}
