/*
 * Holder for a beacon-user row: inflates the user layout and looks up its name, room and
 * update-time text views once, so every bind reuses them. The adapter writes the room field on
 * each bind, and the nested listener interface receives the clicked position together with the
 * BeaconUser at that position.
 */
package ru.jalvitia.konvent.fragments.whereami;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.beacons.BeaconUser;
import ru.jalvitia.konvent.db.model.Room;

public final class WhereAmIUserHolder extends WhereAmIRecyclerViewAdapter.ViewHolder {
    public final ViewGroup root;
    public final TextView userNameView;
    public final TextView roomView;
    public final TextView updateTime;
    public Room room;

    public WhereAmIUserHolder(ViewGroup parent, int type) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v_whereami_user, parent, false), type);
        root = (ViewGroup)itemView;
        userNameView = root.findViewById(R.id.userName);
        roomView = root.findViewById(R.id.roomName);
        updateTime = root.findViewById(R.id.updateTime);
    }

    public interface OnBeaconUserClickListener {
        void onUserClicked(int position, BeaconUser user);
    }
}
