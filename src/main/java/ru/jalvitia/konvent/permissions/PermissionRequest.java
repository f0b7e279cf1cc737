package ru.jalvitia.konvent.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * One runtime permission to ask for, and the listeners told once it is granted or rejected.
 */
public final class PermissionRequest {
	public final String permission;
	public final List<IPermissionListener> permissionListeners = new ArrayList<>();

	public PermissionRequest(String permission) {
		this.permission = permission;
	}

	public boolean hasPermission(Activity activity) {
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean shouldShowPermissionExplanation(Activity activity) {
		return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
	}

	/**
	 * Asks for this permission alone; the answer comes to the activity's onRequestPermissionsResult.
	 */
	public void check(Activity activity) {
		ActivityCompat.requestPermissions(activity, new String[]{permission}, PermissionManager.PERMISSION_REQUEST);
	}

	/**
	 * @param alreadyHeld true when the permission was held before asking, false when the user
	 *                    has just granted it; the listeners hear of both alike.
	 */
	public void onGranted(boolean alreadyHeld) {
		for (IPermissionListener listener : permissionListeners)
			listener.onGranted(this);
	}
}
