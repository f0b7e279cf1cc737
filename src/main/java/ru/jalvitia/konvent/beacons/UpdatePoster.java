package ru.jalvitia.konvent.beacons;

import android.os.Handler;
import android.os.Looper;

// One Runnable shared by several tasks; classId selects the task to run
public final class UpdatePoster implements Runnable {
    public final int classId;
    public final Object handler;
    public final Object manager;

    /**
     * What manager and handler mean depends on classId; run shows the casts each id expects.
     */
    public UpdatePoster(Object manager, Object handler, int classId) {
        this.classId = classId;
        this.manager = manager;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Only id 0 is ever made; any other id does nothing.
        switch (this.classId) {
            // Re-runs the beacon poll; here handler is the main-thread Handler that posted this
            // Runnable.
            case 0:
                ((BeaconUsersManager) this.manager).updateIfShould();
                return;
        }
    }

    /**
     * Beacon variant: id 0 with a Handler on the main looper, so run executes on the main thread.
     */
    public UpdatePoster(BeaconUsersManager beaconUsersManager) {
        this.classId = 0;
        this.handler = new Handler(Looper.getMainLooper());
        this.manager = beaconUsersManager;
    }
}
