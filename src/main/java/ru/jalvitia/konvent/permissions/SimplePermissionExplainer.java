/*
 * Shows a themed alert asking for the calendar permission, with one OK button.
 */
package ru.jalvitia.konvent.permissions;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import ru.jalvitia.konvent.R;

public final class SimplePermissionExplainer implements IPermissionExplainer {
	/**
	 * Must be set before show, because the builder takes the listener value current at that
	 * moment.
	 */
	public DialogInterface.OnClickListener positiveListener;

	public final DialogInterface show(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppTheme_AlertDialog);
		builder.setTitle(R.string.permissionRequeired);
		builder.setMessage(R.string.writeCalendarPermissionRequeired);
		builder.setPositiveButton(android.R.string.ok, positiveListener);
		return builder.show();
	}
}
