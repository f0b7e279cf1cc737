package ru.jalvitia.konvent.beacons;

import android.app.job.JobParameters;
import android.os.Handler;
import android.os.Looper;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.components.LazySet;
import com.google.firebase.components.OptionalProvider;
import com.google.firebase.components.OptionalProvider$$Lambda$5;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.inject.Deferred$DeferredHandler;
import com.google.firebase.inject.Provider;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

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
        int i = this.classId;
        // Any id other than 0 to 4 falls through to the default branch.
        switch (i) {
            // Re-runs the beacon poll; here handler is the main-thread Handler that posted this
            // Runnable.
            case 0:
                ((BeaconUsersManager) this.manager).updateIfShould();
                return;
            // Reports the job as finished and asks for no reschedule.
            case 1:
                ((JobInfoSchedulerService) this.manager).jobFinished((JobParameters) this.handler, false);
                return;
            case 2:
                OptionalProvider optionalProvider = (OptionalProvider) this.manager;
                Provider provider = (Provider) this.handler;
                // The delegate can be set only once. Any delegate other than the placeholder means
                // it was already set, so a second call throws.
                if (optionalProvider.delegate == OptionalProvider$$Lambda$5.instance) {
                    Deferred$DeferredHandler deferredHandler = null;
                    // Handler and delegate are swapped under the provider's lock so other threads
                    // see both change together.
                    synchronized (optionalProvider) {
                        Deferred$DeferredHandler currentHandler = optionalProvider.handler;
                        optionalProvider.handler = null;
                        optionalProvider.delegate = provider;
                        deferredHandler = currentHandler;
                    }
                    deferredHandler.getClass();
                    return;
                }
                throw new IllegalStateException("provide() can be called only once.");
            case 3:
                LazySet lazySet = (LazySet) this.manager;
                Provider provider2 = (Provider) this.handler;
                synchronized (lazySet) {
                    // Until the set exists, providers are queued; after that, each value is
                    // fetched and added directly.
                    if (lazySet.actualSet == null) {
                        lazySet.providers.add(provider2);
                    } else {
                        lazySet.actualSet.add(provider2.get());
                    }
                }
                return;
            case 4:
                // Here manager is a map entry whose key is the event handler, and handler holds
                // the event.
                EventHandler eventHandler = (EventHandler) ((Map.Entry) this.manager).getKey();
                eventHandler.handle((Event) this.handler);
                return;
            default:
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.manager;
                FirebaseInstanceId firebaseInstanceId = (FirebaseInstanceId) this.handler;
                // A token is fetched only when auto-init is enabled.
                if (firebaseMessaging.autoInit.isEnabled()) {
                    firebaseInstanceId.getToken();
                    return;
                }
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
