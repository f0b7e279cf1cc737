/*
 * Drives the RecyclerView on the location screen: a title row at position 0 shows a beacon status
 * message with a tappable span, and beacon-user rows show the room matched to a user's beacon
 * location id. The constructor loads the rooms from EventManager, observes BeaconUsersManager's
 * live data so each update rebuilds the item list, and registers the manager as an observer of the
 * same lifecycle. Rows are typed by layout resource id: getItemViewType picks the id,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder switches on the type stored
 * in that holder.
 */
package ru.jalvitia.konvent.fragments.whereami;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.adapters.DividerFilterItemDecoration;
import ru.jalvitia.konvent.beacons.BeaconUser;
import ru.jalvitia.konvent.beacons.BeaconUsers;
import ru.jalvitia.konvent.beacons.BeaconUsersManager;
import ru.jalvitia.konvent.beacons.BleBeaconHelper;
import ru.jalvitia.konvent.beacons.RoomLocation;
import ru.jalvitia.konvent.beacons.RoomLocationMap;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.manager.EventManager;

public final class WhereAmIRecyclerViewAdapter extends RecyclerView.Adapter implements DividerFilterItemDecoration.IDecorationFilter {
    public final Context context;
    public final LifecycleOwner lifecycleOwner;
    public final WhereAmIUserHolder.OnBeaconUserClickListener mListener;
    /**
     * Raw row items: index 0 holds null for the title row, and BeaconUser entries become user
     * rows. beaconUsersUpdated refills it with just that null entry.
     */
    public final ArrayList mValues = new ArrayList<>();
    /**
     * Rooms read once in the constructor; onBindViewHolder searches this list by external id and
     * never reloads it.
     */
    public List<Room> rooms;

    /**
     * Set through setFts, where a new reference triggers a list rebuild.
     */
    public String fts = null;

    public WhereAmIRecyclerViewAdapter(Context context, LifecycleOwner lifecycleOwner, WhereAmIUserHolder.OnBeaconUserClickListener listener) {
        this.context = context;
        this.lifecycleOwner = lifecycleOwner;
        this.mListener = listener;

        rooms = EventManager.getInstance(context).getRooms();

        BeaconUsersManager mgr = BeaconUsersManager.instance;
        // Observing with lifecycleOwner ties the subscription to that owner, so LiveData stops
        // delivering updates once the owner is destroyed.
        mgr.liveData.observe(lifecycleOwner, this::beaconUsersUpdated);

        // Asks the manager to refresh now, then adds it as an observer of the same owner's
        // lifecycle events.
        mgr.updateIfShould();
        lifecycleOwner.getLifecycle().addObserver(mgr);

        // Builds the first list at once, so the title row shows before any live-data value
        // arrives.
        beaconUsersUpdated(null);
    }

    /**
     * The users argument is not read, so null is accepted; the list is reset to one null entry for
     * the title row and the whole view is redrawn.
     */
    public void beaconUsersUpdated(BeaconUsers users) {
        mValues.clear();
        mValues.add(null);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the title row whatever is stored there.
        if (position == 0) {
            return R.layout.v_where_am_i_title;
        }
        Object item = mValues.get(position);
        if(item instanceof BeaconUser) {
            return R.layout.v_whereami_user;
        }
        // Any other item yields 0, which onCreateViewHolder rejects with an exception.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // Final so the click lambda below can capture the holder.
        final ViewHolder holder;
        switch (viewType) {
            case R.layout.v_where_am_i_title:
                holder = new WhereAmITitleHolder(parent, viewType);
                break;
            case R.layout.v_whereami_user:
                holder = new WhereAmIUserHolder(parent, viewType);
                ((WhereAmIUserHolder)holder).root.setOnClickListener((v) -> {
                    // Reads the holder's layout position when the click happens rather than a
                    // position saved at bind time, so the user passed matches the row currently
                    // shown.
                    mListener.onUserClicked(holder.getLayoutPosition(), (BeaconUser)mValues.get(holder.getLayoutPosition()));
                });
                break;
            default:
                throw new RuntimeException("not implemented type: " + viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch follows the type saved in the holder when it was created, which is the id
        // getItemViewType returned for this row.
        ViewHolder h = (ViewHolder) holder;
        Object item = mValues.get(position);
        switch (h.type) {
            case R.layout.v_where_am_i_title:
                WhereAmITitleHolder titleHolder = (WhereAmITitleHolder) h;

                Intent startBleBeaconsIntent = BleBeaconHelper.getStartBleBeaconsIntent(titleHolder.itemView.getContext());
                TextView statusMessageView = titleHolder.itemView.findViewById(R.id.message1);

                // A null intent from BleBeaconHelper selects the first message with a web link
                // span; otherwise the second message gets a span that starts that intent.
                if(startBleBeaconsIntent == null) {
                    Spanned spannableMessage = BleBeaconHelper.prepareSpannedText(
                            statusMessageView.getResources().getText(R.string.ble_location_message1),
                            new URLSpan("https://play.google.com/store/apps/details?id=com.example.beaconapp")
                    );
                    statusMessageView.setText(spannableMessage);
                    // LinkMovementMethod is what makes the span in the TextView react to taps.
                    statusMessageView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    CharSequence messageStr = statusMessageView.getResources().getText(R.string.ble_location_message2);
                    Context applicationContext = statusMessageView.getContext().getApplicationContext();
                    Spanned spannableMessage = BleBeaconHelper.prepareSpannedText(
                            messageStr,
                            new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull View textView) {
                                    applicationContext.startActivity(startBleBeaconsIntent);
                                }
                            }
                    );
                    statusMessageView.setText(spannableMessage);
                    statusMessageView.setMovementMethod(LinkMovementMethod.getInstance());
                }

                break;
            case R.layout.v_whereami_user:
                BeaconUser user = (BeaconUser) item;
                BeaconUsersManager mgr = BeaconUsersManager.instance;
                // The location map is built lazily on the first user-row bind and stored on the
                // shared manager for later binds.
                if (mgr.roomLocationMap == null) {
                    mgr.roomLocationMap = new RoomLocationMap(context);
                }
                // find the beacon location of the user, then the room placed there
                RoomLocation location = null;
                // Linear search: the first RoomLocation whose bleLocationId equals the user's room
                // id wins; no match leaves location null.
                Iterator iterator = mgr.roomLocationMap.roomLocations.iterator();
                while (iterator.hasNext()) {
                    RoomLocation candidate = (RoomLocation) iterator.next();
                    if (candidate.bleLocationId == user.getRoomId()) {
                        location = candidate;
                        break;
                    }
                }
                Room room = null;
                if (location != null) {
                    // Then the first room whose external id equals that location's roomId; no
                    // location or no match leaves room null.
                    for (Room r : rooms) {
                        if (r.getExternalId() == location.roomId) {
                            room = r;
                            break;
                        }
                    }
                }
                WhereAmIUserHolder userHolder = (WhereAmIUserHolder) h;
                // The name is cleared rather than set, so a recycled holder shows no stale name.
                userHolder.userNameView.setText(null);

                // The holder keeps the matched room, possibly null, on each bind.
                userHolder.room = room;

                CharSequence roomTitle;
                if (room == null) {
                    // Example: no matched room and room id 7 gives "#7"; with a match the room's
                    // spanned name is followed by " #7".
                    roomTitle = "#" + user.getRoomId();
                } else {
                    SpannableStringBuilder spannableRoomTitle = room.getSpannedName();
                    roomTitle = spannableRoomTitle.append(" #").append(Integer.toString(user.getRoomId()));
                }
                userHolder.roomView.setText(roomTitle);
                userHolder.roomView.setVisibility(roomTitle.length() == 0 ? View.GONE : View.VISIBLE);

                // The update time is hidden on every bind.
                userHolder.updateTime.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean shouldDrawDecorator(int position) {
        // Every position, title included, gets a divider from DividerFilterItemDecoration.
        return true;
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public void setFts(String fts) {
        // Reference comparison: two nulls or the same String object return early, while an equal
        // string in another object still rebuilds the list.
        if(this.fts == fts) {
            return;
        }
        this.fts = fts;
        // Rebuilds from the manager's current live-data value, which may be null.
        beaconUsersUpdated(BeaconUsersManager.instance.liveData.getValue());

    }

    /**
     * Base holder that records the layout id it was created for, so onBindViewHolder can branch on
     * it before casting.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final int type;

        public ViewHolder(View v, int type) {
            super(v);
            this.type = type;
        }
    }
}
