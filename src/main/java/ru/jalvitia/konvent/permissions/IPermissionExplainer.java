/*
 * Marker type for the explanation shown before asking for permissions.
 */
package ru.jalvitia.konvent.permissions;

public interface IPermissionExplainer {
}
