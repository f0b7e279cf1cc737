/*
 * A full-width room card that inflates R.layout.v_room_full and shows the room's name, its place
 * map and, when the room's konvent has beacons, a tappable hint that starts the beacons app. The
 * constructor finds the three child views and attaches the map click listener. setRoom then stores
 * the Room and renders it, and the listener reads that stored room on each tap. A map tap opens
 * the map file as an animated ImageFragment when the context resolves to a Main2Activity, and
 * otherwise asks Main2Activity to show a page for it.
 */
package ru.jalvitia.konvent.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.Main2Activity;
import ru.jalvitia.konvent.beacons.BleBeaconHelper;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.DownloadableFile;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.fragments.ImageFragment;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.lib.view.LinearLayoutFromResource;

public class RoomView2 extends LinearLayoutFromResource {
    /**
     * Set by setRoom and read by the map click listener; null until setRoom runs.
     */
    public Room room;
    public final TextView title;
    public final ImageView mapView;
    public final TextView beaconsInfoView;

    public RoomView2(Context context) {
        this(context, null);
    }

    public RoomView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        setContent(R.layout.v_room_full);
        title = findViewById(R.id.title);

        mapView = findViewById(R.id.map);

        beaconsInfoView = this.findViewById(R.id.beaconsInfo);

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Null when the view's context does not resolve to a Main2Activity, which sends
                // the tap down the page route instead of the animated fragment.
                Main2Activity activity = Main2Activity.getActivity(mapView.getContext());
                DownloadableFile mapFile = room.getPlace().getMapFile();
                // page type 6 shows a map by its file id
                PageDescription imagePage = new PageDescription(6, mapFile.getId());
                if (activity == null) {
                    Main2Activity.showPage(getContext(), imagePage);
                } else {
                    ImageFragment imageFragment = ImageFragment.newInstance(room.getPlace().getMapFile().getId(), room.getName().toString());
                    imageFragment.animateShow(activity, mapView);
                }
            }
        });
    }

    public void setRoom(final Room room) {
        this.room = room;

        title.setText(room.getSpannedName());

        DownloadableFile mapFile = room.getPlace().getMapFile();

        if (mapFile != null) {
            // A map file with no image URL is refreshed through Db before its local copy is
            // checked below.
            if (mapFile.getImageUrl() == null) {
                Db.getInstance(getContext()).refresh(mapFile);
            }
            // The map appears only when a copy of the file is present; otherwise the image view is
            // hidden, as it also is when the place has no map file at all.
            if (mapFile.anyFileExists()) {
                mapView.setVisibility(View.VISIBLE);
                Drawable drawable = mapFile.getDrawable(getContext());
                mapView.setImageDrawable(drawable);
            } else {
                mapView.setVisibility(View.GONE);
            }

        } else {
            mapView.setVisibility(View.GONE);
        }

        //beacons info
        Konvent konvent = room.getKonvent();
        boolean hasBeacons = BleBeaconHelper.isKonventHasBeacons(konvent);
        // Visibility is set on both branches, so a view rebound to a room without beacons hides a
        // hint left by an earlier room.
        beaconsInfoView.setVisibility(hasBeacons ? View.VISIBLE : View.GONE);
        if (hasBeacons) {
            ClickableSpan buttonSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent i = BleBeaconHelper.getStartBleBeaconsIntent(getContext());
                    // fall back to the market page when the beacons app can't be started
                    if (i == null) {
                        i = BleBeaconHelper.getOpenMarketIntent(getContext());
                    }

                    // startActivity throws ActivityNotFoundException when nothing handles the
                    // intent; the exception is logged as a warning, so the tap does not crash the
                    // app.
                    try {
                        getContext().startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Log.w("URLSpan", "Actvity was not found for intent, " + i.toString());
                    }
                }
            };
            // Builds the hint from the mapBeaconsInfo string with buttonSpan attached.
            Spanned withButton = BleBeaconHelper.prepareSpannedText(getResources().getText(R.string.mapBeaconsInfo), buttonSpan);
            beaconsInfoView.setText(withButton);

            // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
            beaconsInfoView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public Room getRoom() {
        return room;
    }
}
