/*
 * Clears the owner's progressDialog field when that dialog is cancelled, so later dismiss code
 * finds null and does nothing.
 */
package ru.jalvitia.konvent.activity;

import android.content.DialogInterface;

public final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private final MyActivityBase owner;

    public ProgressCancelListener(MyActivityBase owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.progressDialog = null;
    }
}
