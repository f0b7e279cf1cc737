package ru.jalvitia.konvent.permissions;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * The permissions one action needs. A set made from permission names listens to its requests:
 * each granted one leaves the set, and once none is left runAfterGrant runs.
 */
public final class PermissionRequestSet extends ArrayList<PermissionRequest> implements IPermissionListener {
	public IPermissionExplainer explainer;
	public IRunAfterPermissionsGranted runAfterGrant;

	public PermissionRequestSet() {
	}

	public PermissionRequestSet(String[] permissions) {
		for (String permission : permissions) {
			PermissionRequest request = new PermissionRequest(permission);
			request.permissionListeners.add(this);
			add(request);
		}
	}

	/**
	 * Asks for all the permissions of the set at once.
	 */
	public void check(Activity activity) {
		String[] permissionArray = new String[size()];
		for (int i = 0; i < size(); i++)
			permissionArray[i] = get(i).permission;
		ActivityCompat.requestPermissions(activity, permissionArray, PermissionManager.PERMISSION_REQUEST);
	}

	@Override
	public void onGranted(PermissionRequest info) {
		if (remove(info) && isEmpty() && runAfterGrant != null)
			runAfterGrant.onAfterPermissionsGranted();
	}

	@Override
	public void onRejected(PermissionRequest info) {
	}
}
