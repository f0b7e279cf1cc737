/*
 * Dialog fragment whose dismiss swallows any exception from the normal dismiss and remembers it in
 * closeMe; the next onResume then posts another dismiss through the handler. cancel goes through
 * the same path.
 */
package ru.jalvitia.konvent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.DialogFragment;

public abstract class FixCloseDialogFragment extends DialogFragment implements DialogInterface {
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the fragment.
     */
    public Handler handler = new Handler();
    public boolean closeMe;

    @Override
    public final void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            closeMe = true;
        }
    }

    @Override
    public final void cancel() {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // a dismiss that failed earlier is retried once the fragment is resumed
        if (closeMe) {
            closeMe = false;
            handler.post(this::dismiss);
        }
    }
}
