package ru.jalvitia.konvent.viewholder;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.db.model.Room;

public final class RoomFullViewHolder extends MyItemRecyclerViewAdapter.ViewHolder {
    public final TextView title;
    public final ImageView mapView;
    public final DownlodableImageViewHolder mapViewHolder;
    public final TextView beaconsInfoView;
    public final LifecycleOwner lifecycleOwner;
    /**
     * Assigned when bound and null until then, so a map click before binding only refreshes the
     * map.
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
        mapViewHolder = new DownlodableImageViewHolder(mapView, () -> {
        });
        beaconsInfoView = rootView.findViewById(R.id.beaconsInfo);

        // Refreshes the map first and opens the room browser only once room is set. The map path
        // is sized by mapViewHolder's current width.
        mapView.setOnClickListener(view -> {
            mapViewHolder.updateMap();
            if (room != null) {
                FragmentUtils.openBrowseRoomFragment(FragmentUtils.Companion.getFragmentContainerParent(mapView),
                        room, "itemList",
                        room.getMapPath(mapViewHolder.getWidth()),
                        room.getFullMapPath());
            }
        });
    }

}
