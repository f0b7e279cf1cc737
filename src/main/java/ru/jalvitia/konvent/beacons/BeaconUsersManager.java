/*
 * Holds one shared instance that links the beacon users live data to a repeating re-check. On each
 * resume of an observed lifecycle, updateIfShould runs. While the live data has active observers,
 * it may mark a request on the updater and then reposts itself every 12 seconds through
 * UpdatePoster's main-looper Handler. The updater's requesting flag is the shared state: it is set
 * here and cleared by the updater's callbacks.
 */
package ru.jalvitia.konvent.beacons;

import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import ru.jalvitia.konvent.transport.DataProvider;

public class BeaconUsersManager implements LifecycleObserver
{
    /**
     * Milliseconds, because it is compared with a difference of System.currentTimeMillis values.
     */
    public static final long LIVE_PERIOD = 10000;

    public static final BeaconUsersManager instance = new BeaconUsersManager();

    public final BleUsersLiveData liveData;
    public final UpdatePoster updatePoster;
    public final BeaconUsersUpdater updater;

    /**
     * Starts null; nothing in this class assigns it.
     */
    public RoomLocationMap roomLocationMap = null;

    public BeaconUsersManager() {
        liveData = new BleUsersLiveData();
        updatePoster = new UpdatePoster(this);
        updater = new BeaconUsersUpdater(liveData);
    }

    /**
     * Runs on ON_RESUME of each lifecycle this observer is added to.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onLifecycleResume()
    {
        updateIfShould();
    }

    public final void updateIfShould()
    {
        // With no active observers, nothing is marked and no re-check is posted. The 12-second
        // chain therefore stops once every observer is inactive.
        if (liveData.hasActiveObservers()) {

            final BeaconUsers users = liveData.getValue();
            if (users == null || System.currentTimeMillis() - 0 > LIVE_PERIOD) {
                // While requesting is true no new mark is made. BeaconUsersUpdater clears it when
                // a request finishes, fails or is cancelled.
                if (!updater.requesting) {
                    updater.requesting = true;
                    DataProvider.mInstance.getClass();
                }
            }

            // check again later while someone still observes the data; a pending check is dropped
            // first, so another resume keeps a single chain
            ((Handler) updatePoster.handler).removeCallbacks(updatePoster);
            if (((BeaconUsersManager) updatePoster.manager).liveData.hasActiveObservers())
                ((Handler) updatePoster.handler).postDelayed(updatePoster, 12000);
        }
    }
}
