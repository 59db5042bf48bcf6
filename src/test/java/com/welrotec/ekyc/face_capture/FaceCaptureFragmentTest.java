/*
 * Hosts FaceCaptureFragment in a FragmentActivity and drives the camera permission flow through
 * Robolectric shadows. open adds the fragment and returns the activity, or null on Arm where
 * adding it throws; each test that gets null returns early, so the permission checks run only off
 * Arm. answer replies to the last permission request with one result, and the tests check which
 * replies finish the activity, keep it, or show a settings dialog.
 */
package com.welrotec.ekyc.face_capture;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.welrotec.ekyc.R;

import java.io.UnsupportedEncodingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import util.platform.idv_sl;

/** The face capture screen as an app hosts it: FaceCaptureFragment in a FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class FaceCaptureFragmentTest {
    /**
     * Controller of the activity from the latest open, used to drive later lifecycle steps.
     */
    private ActivityController<FragmentActivity> controller;

    @Test
    public void screenShowsTheFailureLayoutOffArmAndAsksForTheCamera() {
        // Both constructors, default and with an explicit setting, must give the same failure
        // screen.
        for (FaceCaptureFragment fragment : new FaceCaptureFragment[]{
                new FaceCaptureFragment(), new FaceCaptureFragment(new FaceCaptureSetting())}) {
            FragmentActivity activity = open(fragment);
            if (activity == null) continue;
            assertEquals(activity.getString(R.string.mcid_unsupported_architecture),
                    ((TextView) fragment.getView()).getText().toString());
            assertNotNull(fragment.getFaceCaptureManager());
            // With the failure layout shown, both region sizes read 0.
            assertEquals(0, fragment.GetRegionWidth());
            assertEquals(0, fragment.GetRegionHeight());
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
            // A pause, resume, pause cycle over the failure screen must leave the fragment
            // attached.
            controller.pause().resume().pause();
            assertTrue(fragment.isAdded());
        }
    }

    @Test
    public void refusalWithRationaleGoesBackAndGrantOrAnEmptyAnswerKeepsTheScreen() {
        FragmentActivity activity = open(new FaceCaptureFragment());
        if (activity == null) return;
        // With rationale on, a denial ends the screen by finishing the activity.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answer(activity, PERMISSION_DENIED);
        assertTrue(activity.isFinishing());

        activity = open(new FaceCaptureFragment());
        answer(activity, PERMISSION_GRANTED);
        assertFalse(activity.isFinishing());

        activity = open(new FaceCaptureFragment());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Empty permission and result arrays count as neither grant nor refusal: the activity
        // stays and no dialog appears.
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertFalse(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusalWithoutRationaleShowsADialogThatOpensTheAppSettings() {
        FragmentActivity activity = open(new FaceCaptureFragment());
        if (activity == null) return;
        // Without rationale a denial keeps the activity and shows the dialog instead.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        answer(activity, PERMISSION_DENIED);
        assertFalse(activity.isFinishing());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog must not be cancellable, and its title and message come from the SDK's string
        // resources.
        assertFalse(shadowOf((Dialog) dialog).isCancelable());
        assertEquals(activity.getString(R.string.mcid_missing_camera_permissions_title),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.mcid_missing_camera_permissions_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Earlier started activities are cleared so the next one read is the one started by the
        // click; idling the main looper runs any work the click posted.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // A package URI for this app makes the settings screen open this app's own details page.
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());
    }

    /**
     * Adds the fragment to a fresh AppCompat-themed activity, as an app does. On Arm the manager
     * created in onAttach stops at FaceCaptureClientHelper's hidden strings: decoding the emptied
     * tag text asks String.getBytes for the charset "", so the screen does not open (null).
     */
    private FragmentActivity open(FaceCaptureFragment fragment) {
        controller = Robolectric.buildActivity(FragmentActivity.class);
        FragmentActivity activity = controller.get();
        // The AppCompat theme is set before setup runs onCreate, as androidx dialogs need an
        // AppCompat theme.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        controller.setup();
        try {
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        } catch (Exception e) {
            // Off Arm any failure is rethrown; on Arm only an UnsupportedEncodingException is
            // expected, and the fragment must not have resumed.
            if (!idv_sl.isArm()) throw e;
            assertTrue(e.toString(), e instanceof UnsupportedEncodingException);
            assertFalse(fragment.isResumed());
            return null;
        }
        // Success on Arm fails the test, so each architecture is held to its own outcome.
        if (idv_sl.isArm()) fail("the screen opened on Arm");
        return activity;
    }

    /**
     * Replies with the request's own code and permissions and a single result, as the system would
     * for one permission.
     */
    private static void answer(FragmentActivity activity, int result) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }
}
