/*
 * Shows one event's details in a two-column staggered grid: the event, a note row, its photos,
 * then a divider and the conflicting events. The add-photo action requests storage permission,
 * then starts the camera with request code 1011 writing into photoFile, and onActivityResult saves
 * that file as a MediaFile record and asks the media scanner to index it. photoFile is kept
 * through onSaveInstanceState and onCreate, so the camera result can still be matched after the
 * fragment is recreated. The conflict mode lives in the "showAllEventConflicts" preference and is
 * copied into request before refreshData rebuilds the list.
 */
package ru.jalvitia.konvent.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.db.Db;
import ru.jalvitia.konvent.db.model.Event;
import ru.jalvitia.konvent.db.model.MediaFile;
import ru.jalvitia.konvent.manager.AppPreferences;
import ru.jalvitia.konvent.manager.EventManager;
import ru.jalvitia.konvent.model.Devider;
import ru.jalvitia.konvent.model.Message;
import ru.jalvitia.konvent.model.PageDescriptions;
import ru.jalvitia.konvent.util.MyFileProvider;

public class EventViewFullFragment extends ItemListFragment2 {
	public Event event;
	public File photoFile;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 1011 || resultCode != Activity.RESULT_OK) return;

		// File.length() is 0 for a missing or empty file, so no record is made when the camera
		// wrote nothing.
		if (photoFile == null || event == null || photoFile.length() <= 0L) return;

		Context context = getSafeContext();

		MediaFile m = new MediaFile(event, photoFile, 1);
		// The rotation fix and the scanner broadcast need a context, but the record is saved even
		// when the context is null.
		if (context != null) m.fixRotation(context);
		Db.writer(context).save(m, null);
		// Cleared after saving so that later saved state does not carry the same path again.
		photoFile = null;
		if (context != null) {
			final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(m.getFile()));
			context.sendBroadcast(intent);
		}
	}

	@Override
	public RecyclerView.LayoutManager createLayoutManager(Context context) {
		return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (pageDescription != null) {
			// pageDescription.itemId selects the event; without a page description, event and the
			// conflict mode stay unset.
			event = EventManager.getInstance(getActivity()).getEventById(pageDescription.itemId);
			// The default true shows all possible conflicts until the user turns the option off.
			boolean allConflicts = AppPreferences.getInstance(getActivity()).preferences.getBoolean("showAllEventConflicts", true);
			request = request.setAllConflicts(allConflicts);
		}

		if (savedInstanceState != null) {
			// Restores the path written in onSaveInstanceState, so a photo taken while the
			// fragment was recreated is still found in onActivityResult.
			if (savedInstanceState.containsKey("photoFileTaking")) photoFile = new File(savedInstanceState.getString("photoFileTaking"));
		}
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.event_info, menu);
	}

	@Override
	public void onPrepareOptionsMenu(@NonNull Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The check mark mirrors request.allConflicts, which onCreate loaded from the preference.
		setMenuItemChecked(menu, R.id.action_showAllConflictsEventDetails, request.allConflicts);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_add_photo:
				FragmentActivity activity = getActivity();
				if (activity != null) {
					// takes a photo once the storage permission has been requested
					Consumer<Permission> do_challenge = permission -> {
						String storageState = Environment.getExternalStorageState();

						// The camera starts only when external storage is mounted and some app
						// handles ACTION_IMAGE_CAPTURE; otherwise a message explains why.
						if (storageState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
							Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

							if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
								// Set before the camera starts, so that onActivityResult and
								// onSaveInstanceState know where the picture goes.
								photoFile = MediaFile.createImageFile(activity);

								Uri photoURI = MyFileProvider.getURI(activity, photoFile);

								takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
								startActivityForResult(takePictureIntent, 1011);
							} else {
								showMessage(activity, "Cannot find intent for image taking");
							}
						} else {
							showMessage(activity, "Cannot find external memory card. Please, insert or unmount it");
						}
					};

					RxPermissions rxPermission = new RxPermissions(getActivity());

					// The single item is composed with ensureEach for one permission, so
					// do_challenge gets one Permission, and any error shows a message instead.
					Observable.just("").compose(rxPermission.ensureEach(
							Manifest.permission.WRITE_EXTERNAL_STORAGE)).subscribe(do_challenge,
							error -> showMessage(activity, "Cannot create the image file"));
				}

				return true;
			case R.id.action_note:
				mListener.showPage(PageDescriptions.editNote(event));
				return true;
			case R.id.action_showAllConflictsEventDetails:
				// The check state is toggled by hand, then stored as the preference, copied into
				// request and applied by rebuilding the list.
				item.setChecked(!item.isChecked());

				AppPreferences.getInstance(getActivity()).preferences.edit().putBoolean("showAllEventConflicts", item.isChecked()).apply();

				request = request.setAllConflicts(item.isChecked());
				refreshData();
				return true;
			case R.id.action_cancel:
				mListener.closeCurrentFragment();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Shows a short text in the activity's message area.
	 */
	public static void showMessage(Activity activity, String text) {
		new Message(activity.getWindow().getDecorView(), text).show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stored only while a photo is pending.
		if (photoFile != null) outState.putString("photoFileTaking", photoFile.getAbsolutePath());
	}

	@Override
	public void refreshData() {
		// Returns early when page is 0, leaving the adapter as it was.
		if (page == 0) return;

		Db db = Db.getInstance(getContext());
		List<MediaFile> mediaFiles = db.getMediaFileDao().forEvent(event);

		Iterator<MediaFile> it = mediaFiles.iterator();

		// drop the records whose files are gone
		while (it.hasNext()) {
			MediaFile m = it.next();
			if (!m.getFile().exists()) {
				Db.writer(getSafeContext()).fullDelete(m, null);
				it.remove();
			}
		}

		adapter.timeZoneId = PageDescriptions.getZoneId(timeZoneSelection);
		adapter.request = request;
		// mPureValues holds only the event, while mValues gets every row in display order.
		adapter.mPureValues.clear();
		adapter.mPureValues.add(event);
		adapter.mValues.clear();
		adapter.mValues.add(event);

		// A layout id is added as a row: the add-note view when there is no note, the show-note
		// view otherwise.
		if (event.getNote() == null) {
			adapter.mValues.add(R.layout.v_add_note);
		} else {
			adapter.mValues.add(R.layout.v_show_note);
		}

		if (mediaFiles.size() > 0) adapter.mValues.addAll(mediaFiles);

		List<Event> conflicts;
		// allConflicts picks possible conflicts over plain conflicts; both respect
		// request.showPast.
		if (request.allConflicts) {
			conflicts = event.getPossibleConflicts(request.showPast);
		} else {
			conflicts = event.getConflicts(request.showPast);
		}

		// The divider is added only when there is at least one conflict.
		if (conflicts.size() > 0) {
			adapter.mValues.add(new Devider(adapter.context.getString(R.string.conflicts_)));
			adapter.mValues.addAll(conflicts);
		}

		adapter.notifyDataSetChanged();
	}
}
