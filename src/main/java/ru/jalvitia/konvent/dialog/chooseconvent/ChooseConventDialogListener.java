/*
 * Supplies two shared dialog button listeners: NO_OP ignores the click, and DISMISS closes the
 * dialog it was pressed in.
 */
package ru.jalvitia.konvent.dialog.chooseconvent;

import android.content.DialogInterface;

public class ChooseConventDialogListener implements DialogInterface.OnClickListener {
    public static final ChooseConventDialogListener NO_OP = new ChooseConventDialogListener();
    public static final ChooseConventDialogListener DISMISS = new ChooseConventDialogListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Left empty so NO_OP does nothing; DISMISS overrides it.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
