/*
 * Checks runtime permissions for an activity and asks for the ones still missing. Entries already
 * held are reported as granted first. The rest go either straight to the system request or, when
 * an explanation is advised, to the set's explainer dialog or to each entry's own check. The
 * checked set is kept in a static field.
 */
package ru.jalvitia.konvent.permissions;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public final class PermissionManager {
	/**
	 * Request code passed to ActivityCompat so that the permission result can be matched to this
	 * request.
	 */
	public static final int PERMISSION_REQUEST = 1010;
	public static PermissionRequestSet expectedPermissions = new PermissionRequestSet();

	public static boolean ensureHavePermissions(Activity context,
      PermissionRequestSet permissionsToCheck) {

		// A copy is iterated so that onGranted may change permissionsToCheck without breaking the
		// loop.
		for (PermissionRequest info : new ArrayList<>(permissionsToCheck)) {
			if (info.hasPermission(context))
				info.onGranted(true);
		}

		if (permissionsToCheck.size() == 0) {
			expectedPermissions = permissionsToCheck;
			return true;
		}

		PermissionRequestSet permissionsToShowExplanation = new PermissionRequestSet();
    PermissionRequestSet permissionsToRequest = new PermissionRequestSet();

		for (PermissionRequest info : permissionsToCheck) {
			if (info.shouldShowPermissionExplanation(context))
				permissionsToShowExplanation.add(info);
			else
				permissionsToRequest.add(info);
		}

		if (!permissionsToRequest.isEmpty()) {
			for (PermissionRequest info : permissionsToRequest)
				System.currentTimeMillis();

			String[] permissionArray = new String[permissionsToRequest.size()];
			for (int i = 0; i < permissionsToRequest.size(); i++)
				permissionArray[i] = permissionsToRequest.get(i).permission;

			// This call is asynchronous; the user's answer arrives later through the activity's
			// permission result callback.
			ActivityCompat.requestPermissions(context, permissionArray, PERMISSION_REQUEST);
		}

		if (permissionsToShowExplanation.size() > 0) {
			if (permissionsToCheck.explainer != null) {
				// The explainer must be a SimplePermissionExplainer, or this cast throws.
				SimplePermissionExplainer explainer = (SimplePermissionExplainer) permissionsToCheck.explainer;
				// Pressing OK re-checks only the entries that needed an explanation.
				explainer.positiveListener = (dialog, which) -> permissionsToShowExplanation.check(context);
				explainer.show(context);
			}
			else {
				for (PermissionRequest info : permissionsToShowExplanation) {
					info.check(context);
				}
			}
		}

		expectedPermissions = permissionsToCheck;

		return permissionsToCheck.size() == 0;
	}

	public static PermissionRequestSet calendarPermissions(IRunAfterPermissionsGranted runAfterGrant) {
		PermissionRequestSet permissionRequestSet = new PermissionRequestSet(
			new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR});
		permissionRequestSet.explainer = new SimplePermissionExplainer();
		permissionRequestSet.runAfterGrant = runAfterGrant;
		return permissionRequestSet;
	}
}
