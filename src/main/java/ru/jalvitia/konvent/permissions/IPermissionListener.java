/*
 * Callback pair that receives a PermissionRequest once it is granted or rejected.
 */
package ru.jalvitia.konvent.permissions;

public interface IPermissionListener {
	void onGranted(PermissionRequest info);
	void onRejected(PermissionRequest info);
}
