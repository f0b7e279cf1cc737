package ru.jalvitia.konvent.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.activity.NavigationManager;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.konvent.view.SharedClickListener;
import ru.jalvitia.konvent.viewholder.DownlodableImageViewHolder;

/**
 * Page showing the konvent map image with a close button.
 */
public class MapFragment extends Fragment implements IPageFragment {
    public ViewGroup mRoot;
    public DownlodableImageViewHolder imageView;
    public View closeBtn;

    public MapFragment() {
        // The instance survives configuration changes; the inflated view and image holder are
        // kept only while the same activity shows them.
        setRetainInstance(true);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view inflated for an activity that has since been replaced is not reused, so the
        // old activity is not kept alive.
        if (mRoot != null && mRoot.getContext() == inflater.getContext()) {
            // A view can have only one parent, so the kept view is detached from the old container
            // first.
            if (mRoot.getParent() != null) {
                ((ViewGroup) mRoot.getParent()).removeView(mRoot);
            }
            return mRoot;
        }
        mRoot = (ViewGroup) inflater.inflate(R.layout.fragment_map, container, false);
        imageView = new DownlodableImageViewHolder(mRoot.findViewById(R.id.mapView));
        closeBtn = mRoot.findViewById(R.id.closeButton);
        TimeTable timeTable = EventManager.getInstance(inflater.getContext()).getTimeTable();
        // The map is loaded only when a timetable with a convent is present.
        if (timeTable != null && timeTable.getConvent() != null) {
            imageView.setImage(timeTable.getConvent().getMapFile(), getViewLifecycleOwner());
        }
        closeBtn.setOnClickListener(new SharedClickListener(this, 6));
        return mRoot;
    }

    @Override
    public final PageDescription getPage() {
        return new PageDescription(NavigationManager.CMD_MAP);
    }
}
