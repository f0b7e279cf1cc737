/*
 * Runs a stored Runnable once calendar permission is available, by either of two paths. As an
 * RxPermissions consumer it runs the Runnable at once, only when the reported permission is
 * granted. As IRunAfterPermissionsGranted it hands the Runnable to the shared TaskPoolExecutor.
 */
package ru.jalvitia.konvent.model.calendar;

import com.tbruyelle.rxpermissions2.Permission;

import io.reactivex.functions.Consumer;

import ru.jalvitia.konvent.permissions.IRunAfterPermissionsGranted;
import ru.jalvitia.konvent.util.TaskPoolExecutor;

public final class CalendarPermissionCallback implements Consumer<Permission>, IRunAfterPermissionsGranted {
    private final Runnable runnable;

    public CalendarPermissionCallback(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void accept(Permission permission) {
        if (permission.granted) {
            // Runs on whatever thread delivers the Permission; a denied permission does nothing.
            runnable.run();
        }
    }

    @Override
    public void onAfterPermissionsGranted() {
        TaskPoolExecutor.INSTANCE.execute(runnable);
    }
}
