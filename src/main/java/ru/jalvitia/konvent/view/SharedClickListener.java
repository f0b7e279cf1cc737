/*
 * One View.OnClickListener class serves many unrelated screens by pairing a target object with an
 * integer classId. onClick casts target to the type that classId expects and runs that screen's
 * click action on it. Each instance reads the target's fields at click time, so it acts on
 * whatever data the target holds at that moment. Only the switch ties each classId to a target
 * type, so a mismatched pair fails with a ClassCastException on the first click.
 */
package ru.jalvitia.konvent.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import ru.jalvitia.konvent.activity.Main2Activity;
import ru.jalvitia.konvent.activity.MyActivityBase;
import ru.jalvitia.konvent.adapters.MyItemRecyclerViewAdapter;
import ru.jalvitia.konvent.beacons.BeaconUsersManager;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.DownloadableFile;
import ru.jalvitia.konvent.db.model.Konvent;
import ru.jalvitia.konvent.db.model.OrgKey;
import ru.jalvitia.konvent.db.model.Room;
import ru.jalvitia.konvent.db.model.TimeTable;
import ru.jalvitia.konvent.dialog.chooseconvent.ChooseConventModel;
import ru.jalvitia.konvent.dialog.chooseconvent.ChooseConventCallbacks;
import ru.jalvitia.konvent.dialog.chooseconvent.ConventRecyclerViewAdapter;
import ru.jalvitia.konvent.dialog.orgkeys.EditOrgKeyFragment;
import ru.jalvitia.konvent.dialog.orgkeys.OrgKeyRecyclerViewAdapter;
import ru.jalvitia.konvent.fragments.ImageFragment;
import ru.jalvitia.konvent.fragments.ItemListFragment2;
import ru.jalvitia.konvent.fragments.MapFragment;
import ru.jalvitia.konvent.fragments.model.WhosHerePlaceholder;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.konvent.model.PageDescriptions;
import ru.jalvitia.konvent.offline.OfflineModeManager;
import ru.jalvitia.konvent.offline.UpdateTimetableTask;
import ru.jalvitia.konvent.viewholder.AddNoteViewHolder;
import ru.jalvitia.konvent.viewholder.MediaFileViewHolder;
import ru.jalvitia.konvent.viewholder.RoomFullViewHolder;
import ru.jalvitia.konvent.viewholder.ShowNoteViewHolder;
import ru.jalvitia.konvent.viewholder.TimetableUpdateViewHolder;

// shared click listener; classId selects which target type is handled
public final class SharedClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; 0 to 11 each expect their own target type, and any other
     * value is handled as a TimetableUpdateViewHolder.
     */
    public final int classId;
    /**
     * Cast on every click to the type that classId names.
     */
    public final Object target;

    public SharedClickListener(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.classId) {
            // Follows the same steps as RoomView2's own map listener: with no Main2Activity behind
            // the context the map opens as page type 6 by file id, otherwise as an ImageFragment
            // titled with the room's name.
            case 0: {
                RoomView2 roomView = (RoomView2) this.target;
                final Main2Activity activity = Main2Activity.getActivity(roomView.mapView.getContext());
                DownloadableFile mapFile = roomView.room.getPlace().getMapFile();
                PageDescription imagePage = new PageDescription(6,
                        mapFile.getId());
                if (activity == null) {
                    Main2Activity.showPage(roomView.getContext(), imagePage);
                } else {
                    ImageFragment imageFragment = ImageFragment.newInstance(
                            roomView.room.getPlace().getMapFile().getId(),
                            roomView.room.getName().toString());
                    imageFragment.animateShow(activity, roomView.mapView);
                }
                return;
            }
            case 1: {
                MyActivityBase myActivityBase = (MyActivityBase) this.target;
                // With home-as-up the button acts as back; otherwise it toggles the start drawer,
                // and it does nothing when the activity has no drawer.
                if (myActivityBase.isHomeAsUp) {
                    myActivityBase.onBackPressed();
                    return;
                }
                DrawerLayout drawerLayout = myActivityBase.drawer;
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        myActivityBase.drawer.closeDrawer(GravityCompat.START);
                        return;
                    }
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                return;
            }
            case 2: {
                MyItemRecyclerViewAdapter adapter = (MyItemRecyclerViewAdapter) this.target;
                // Acts only when the list starts with a Room followed by a WhosHerePlaceholder.
                // The list is rebuilt from that room with the placeholder's showUsers flag
                // flipped, so false becomes true and users are listed, and then beacon users are
                // refreshed if due.
                if (adapter.mValues.size() >= 2
                        && (adapter.mValues.get(0) instanceof Room)
                        && (adapter.mValues.get(1) instanceof WhosHerePlaceholder)
                ) {
                    Room room = (Room) adapter.mValues.get(0);
                    WhosHerePlaceholder whosHerePlaceholder = (WhosHerePlaceholder) adapter.mValues.get(1);
                    adapter.mValues.clear();
                    adapter.fillRoom(room, view.getContext(), !whosHerePlaceholder.showUsers);
                    adapter.notifyDataSetChanged();
                    BeaconUsersManager.instance.updateIfShould();
                }
                return;
            }
            case 3: {
                ConventRecyclerViewAdapter.ConventViewHolder holder =
                        (ConventRecyclerViewAdapter.ConventViewHolder) this.target;
                // Nothing happens until the holder is bound to a konvent and the adapter has a
                // selection callback, which must be a ChooseConventCallbacks.
                final Konvent mItem = holder.mItem;
                if (mItem != null) {
                    ConventRecyclerViewAdapter.ConventSelectedCallback callback = holder.adapter.itemSelectedCallback;
                    if (callback != null) {
                        ChooseConventCallbacks selectedCallback = (ChooseConventCallbacks) callback;
                        ChooseConventModel chooseConventModel = selectedCallback.model;
                        TimeTable timeTable = chooseConventModel.eventManager
                                .tryLoadTimetable(mItem);
                        // With no stored timetable, a download task is built under the model's
                        // lock with fresh ChooseConventCallbacks in both callback slots, then
                        // queued with OfflineModeManager; this path does not save the selection.
                        if (timeTable == null) {
                            synchronized (chooseConventModel) {
                                chooseConventModel.task = new UpdateTimetableTask(
                                        mItem,
                                        chooseConventModel.context.getFilesDir(), true,
                                        new ChooseConventCallbacks(chooseConventModel),
                                        new ChooseConventCallbacks(chooseConventModel));
                            }
                            OfflineModeManager.getInstance(chooseConventModel.context)
                                    .add(chooseConventModel.task);
                        } else {
                            // An existing timetable is selected at once and updated only when the
                            // event manager reports it is due.
                            chooseConventModel.saveKonventSelection(mItem);
                            if (chooseConventModel.eventManager.shouldUpdate(timeTable)) {
                                chooseConventModel.eventManager.updateTimetable(
                                        mItem,
                                        false);
                            }
                        }
                    }
                }
                return;
            }
            case 4: {
                final OrgKeyRecyclerViewAdapter adapter = (OrgKeyRecyclerViewAdapter) this.target;
                OrgKey mRecentlyDeletedItem = adapter.mRecentlyDeletedItem;
                // A null item means there is nothing to undo; otherwise the org key goes back to
                // its old position, the adapter is told of one inserted row, the key is saved
                // again through Db and the paste button is refreshed.
                if (mRecentlyDeletedItem != null) {
                    adapter.mValues.add(adapter.mRecentlyDeletedItemPosition, mRecentlyDeletedItem);
                    adapter.notifyItemRangeInserted(adapter.mRecentlyDeletedItemPosition,
                            1);
                    Db.writer(adapter.getContext()).saveOrgKey(adapter.mRecentlyDeletedItem, null);
                    adapter.parentFragment.updatePasteButton();
                }
                return;
            }
            case 5: {
                OrgKeyRecyclerViewAdapter.ViewHolder holder = (OrgKeyRecyclerViewAdapter.ViewHolder) this.target;
                final EditOrgKeyFragment editOrgKeyFragment = EditOrgKeyFragment.
                        newInstance(holder.mBinding.mOrgkey);
                // The parent fragment becomes the dialog's target with request code 0, and the
                // dialog is shown under tag dialog2 through the parent fragment manager.
                editOrgKeyFragment.setTargetFragment(holder.adapter.parentFragment, 0);
                editOrgKeyFragment.show(
                        holder.adapter.parentFragment
                                .getParentFragmentManager(),
                        "dialog2");
                return;
            }
            case 6: {
                MapFragment mapFragment =
                        (MapFragment) this.target;
                FragmentActivity activity = mapFragment.getActivity();
                // Only a Main2Activity host can close the current fragment; any other host ignores
                // the click.
                if (activity instanceof Main2Activity) {
                    ((Main2Activity) activity).closeCurrentFragment();
                    return;
                }
                return;
            }
            case 7: {
                final ItemViewBase itemView = (ItemViewBase) this.target;
                // Forwards the bound item, which requires the item click listener to be an
                // ItemListFragment2.
                if (itemView.itemClickListener != null) {
                    ((ItemListFragment2) itemView.itemClickListener).onItemClicked(itemView.mItem);
                }
                return;
            }
            case 8: {
                AddNoteViewHolder holder =
                        (AddNoteViewHolder) this.target;
                // Holders without an event ignore the click; case 11 behaves the same way for
                // ShowNoteViewHolder.
                if (holder.event != null) {
                    Main2Activity.showPage(holder.itemView.getContext(), PageDescriptions.editNote(holder.event));
                }
                return;
            }
            case 9: {
                final MediaFileViewHolder holder = (MediaFileViewHolder) this.target;
                Context context = holder.imageView.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri =
                        holder.mediaFile.getUri(context);
                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                String mimeType = extension != null
                        ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                        : "image/*";
                if (mimeType == null) {
                    mimeType = "image/*";
                }
                intent.setDataAndType(uri, mimeType);
                // Both grants go to the app that receives the intent, so it can access the URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Starts only if some activity resolves the intent, so a missing viewer leaves the
                // click silent instead of throwing.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
                return;
            }
            case 10: {
                // Uses the same map-opening steps as case 0, reading room and mapView from a
                // RoomFullViewHolder and taking the page fallback's context from its root view.
                RoomFullViewHolder holder = (RoomFullViewHolder) this.target;
                final Main2Activity activity = Main2Activity.getActivity(holder.mapView.getContext());
                final DownloadableFile mapFile = holder.room.getPlace().getMapFile();
                PageDescription imagePage = new PageDescription(6,
                        mapFile.getId());
                if (activity == null) {
                    Main2Activity.showPage(holder.rootView.getContext(), imagePage);
                } else {
                    ImageFragment imageFragment = ImageFragment.newInstance(
                            holder.room.getPlace().getMapFile().getId(),
                            holder.room.getName().toString());
                    imageFragment.animateShow(activity, holder.mapView);
                }
                return;
            }
            case 11: {
                ShowNoteViewHolder holder =
                        (ShowNoteViewHolder) this.target;
                if (holder.event != null) {
                    Main2Activity.showPage(holder.itemView.getContext(),
                            PageDescriptions.editNote(holder.event));
                }
                return;
            }
            default: {
                // Every classId outside 0 to 11 lands here, and the update's id is shown as page
                // type 9.
                TimetableUpdateViewHolder holder = (TimetableUpdateViewHolder) this.target;
                Context context = view.getContext();
                Main2Activity.showPage(context, new PageDescription(9, holder.update.getId()));
                return;
            }
        }
    }
}
