/*
 * Callback that a PermissionRequestSet holds as runAfterGrant, for use after permissions are
 * granted.
 */
package ru.jalvitia.konvent.permissions;

public interface IRunAfterPermissionsGranted
{
	void onAfterPermissionsGranted();
}
