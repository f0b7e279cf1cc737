/*
 * A dialog button listener that passes the stored exception to Util.handleSilentException whenever
 * any button it is attached to is pressed.
 */
package ru.jalvitia.konvent.dialog.chooseconvent;

import android.content.DialogInterface;

import ru.jalvitia.konvent.util.Util;

public final class ExceptionReportListener implements DialogInterface.OnClickListener {

    private final Exception exception;

    public ExceptionReportListener(Exception exception) {
        this.exception = exception;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Util.handleSilentException(exception);
    }
}
