/*
 * Tests PermissionManager.ensureHavePermissions with the calendar permissions on a bare
 * AppCompatActivity when only WRITE_CALENDAR needs a rationale. READ_CALENDAR is requested at
 * once, while WRITE_CALENDAR is requested only after the explanation dialog's positive button is
 * pressed.
 */
package ru.jalvitia.konvent.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    @Test
    public void permissionNeedingAnExplanationIsAskedOnlyAfterIt() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // Only WRITE_CALENDAR is flagged, so READ_CALENDAR is asked without an explanation.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR, true);

        // The callback does nothing; the test only looks at the requests and the dialog.
        PermissionManager.ensureHavePermissions(activity, PermissionManager.calendarPermissions(() -> { }));

        assertArrayEquals(new String[]{Manifest.permission.READ_CALENDAR},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertNotNull(explanation);
        ((AlertDialog) explanation).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click before the last request is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CALENDAR},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
