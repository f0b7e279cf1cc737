/*
 * Makes a span whose tap first tries the intent from getStartBleBeaconsIntent and, when that
 * returns null, falls back to the market intent; the chosen intent is started from the holder's
 * root view context.
 */
package ru.jalvitia.konvent.viewholder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import ru.jalvitia.konvent.beacons.BleBeaconHelper;

public final class BeaconAppLinkSpan extends ClickableSpan {
    public final RoomFullViewHolder holder;

    @Override
    public final void onClick(View view) {
        Intent intent;
        if ((intent = BleBeaconHelper.getStartBleBeaconsIntent(this.holder.rootView.getContext())) == null) {
            intent = BleBeaconHelper.getOpenMarketIntent(this.holder.rootView.getContext());
        }
        try {
            this.holder.rootView.getContext().startActivity(intent);
        }catch (ActivityNotFoundException e){
            Log.w("URLSpan", "Actvity was not found for intent, " + intent.toString());
        }
    }

    public BeaconAppLinkSpan(RoomFullViewHolder holder) {
        super();
        this.holder = holder;
    }
}
