package ru.jalvitia.konvent.viewholder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.offline.UpdateWishesTaskListener;
import ru.jalvitia.konvent.view.SharedClickListener;

public final class RoomFullViewHolder extends MyItemRecyclerViewAdapter.ViewHolder {
    public final TextView title;
    public final ImageView mapView;
    public final DownlodableImageViewHolder mapViewHolder;
    public final TextView beaconsInfoView;
    public final LifecycleOwner lifecycleOwner;
    /**
     * Assigned when bound and null until then; the map is shown, and so can be tapped, only for a
     * bound room.
     */
    public Room room;
    public final ViewGroup rootView;

    public RoomFullViewHolder(ViewGroup parent, int viewType, LifecycleOwner lifecycleOwner) {
        super(inflateView(parent, R.layout.v_room_full), viewType);
        this.lifecycleOwner = lifecycleOwner;
        // The layout root must be a ViewGroup, or this cast throws.
        rootView = (ViewGroup) itemView;
        title = rootView.findViewById(R.id.title);
        mapView = rootView.findViewById(R.id.map);
        // Shows the map once the room's map image is loaded.
        mapViewHolder = new DownlodableImageViewHolder(mapView, new UpdateWishesTaskListener(this, 1));
        beaconsInfoView = rootView.findViewById(R.id.beaconsInfo);

        // Opens the room's map in the image page.
        mapView.setOnClickListener(new SharedClickListener(this, 10));
    }

}
