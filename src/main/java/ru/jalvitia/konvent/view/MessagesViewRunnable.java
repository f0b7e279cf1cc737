/*
 * Runnable that picks one of several deferred actions by classId and casts its two untyped
 * arguments to whatever that action expects. The actions remove a child from a MessagesView with a
 * transition, put a new list into a ChooseConventModel adapter, start camera capture into a new
 * image file, or report a failed update. The caller must pair classId with arguments of matching
 * types, or run throws ClassCastException. Ids outside 0 to 3 do nothing.
 */
package ru.jalvitia.konvent.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.transition.TransitionManager;

import java.io.IOException;
import java.util.List;

import ru.jalvitia.konvent.R;
import ru.jalvitia.konvent.db.model.MediaFile;
import ru.jalvitia.konvent.dialog.chooseconvent.ChooseConventModel;
import ru.jalvitia.konvent.fragments.EventViewFullFragment;
import ru.jalvitia.konvent.fragments.SettingsFragment;
import ru.jalvitia.konvent.manager.KonventsManager;
import ru.jalvitia.konvent.model.Message;

public final class MessagesViewRunnable implements Runnable {

    private final int classId;
    private final Object arg0;
    private final Object arg1;

    public MessagesViewRunnable(final Object arg0, final Object arg1, final int classId) {
        this.classId = classId;
        this.arg0 = arg0;
        this.arg1 = arg1;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0: {
                final MessagesView messagesView = (MessagesView) this.arg0;
                final View view = (View) this.arg1;
                // The transition starts on the parent before the removal, with the default
                // transition since none is given, so the removal is animated. Without a ViewGroup
                // parent the view is removed without animation.
                if (messagesView.getParent() instanceof ViewGroup) {
                    TransitionManager.beginDelayedTransition((ViewGroup) messagesView.getParent(), null);
                }

                messagesView.removeView(view);

                break;
            }

            case 1: {
                final ChooseConventModel chooseConventModel = (ChooseConventModel) this.arg0;
                final List konvents = (List) this.arg1;
                chooseConventModel.adapter.setItems(konvents);
                // The Message is built from the fragment's view, so it is shown only while that
                // view exists.
                if(chooseConventModel.fragment.getView() != null) {
                    new Message(chooseConventModel.fragment.getView(), R.string.konventsUpdated).show();
                }
                // If the target fragment is a SettingsFragment, its conventsUpdated flag is set.
                if(chooseConventModel.fragment.getTargetFragment() instanceof SettingsFragment) {
                    ((SettingsFragment) chooseConventModel.fragment.getTargetFragment()).conventsUpdated = true;
                }
                break;
            }

            case 2: {
                final EventViewFullFragment eventViewFullFragment = (EventViewFullFragment) this.arg0;
                final Activity activity = (Activity) this.arg1;
                // Ensure that there's a camera activity to handle the intent
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
                    // Create the File where the photo should go
                    eventViewFullFragment.photoFile = null;
                    // photoFile is cleared just before this, so after the try it is null exactly
                    // when creation failed, and a file from an earlier capture cannot be reused.
                    try {
                        eventViewFullFragment.photoFile = MediaFile.createImageFile(activity);
                    } catch (IOException ex) {
                        // Error occurred while creating the File
                        EventViewFullFragment.showMessage(activity, "Cannot create the image file");
                    }
                    // Continue only if the File was successfully created
                    if (eventViewFullFragment.photoFile != null) {
                        // getUriForFile needs an authority that matches a FileProvider declared
                        // for the app, and otherwise throws IllegalArgumentException. The content
                        // URI lets the camera app write into photoFile.
                        Uri photoURI = FileProvider.getUriForFile(activity,
                                "ru.jalvitia.konvent.fileprovider",
                                eventViewFullFragment.photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        // The fragment, not the activity, starts the capture, so the result comes
                        // back to the fragment's onActivityResult with request code 1011.
                        eventViewFullFragment.startActivityForResult(takePictureIntent, 1011);
                    }
                }
                break;
            }

            // arg0 must be the failure callback; arg1 is ignored.
            case 3: {
                ((KonventsManager.OnConventsUpdateFailedCallback) this.arg0).onConventUpdateFailed();
                break;
            }

            case 4: {
                // nothing to do when updating wishes fails
                break;
            }

            default: {
                // nothing to do when updating wishes is done
                break;
            }
        }
    }
}
