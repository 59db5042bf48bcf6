/*
 * Builds ExampleActivity under Robolectric, waits for the licence answer, then shows the capture
 * screen, starts a capture and removes the licence, printing the result of each step. A failure
 * while showing the screen is printed and the run continues with the capture.
 */
package com.welrotec.ekyc.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.welrotec.ekyc.EKycLicenseManager;
import com.welrotec.ekyc.Utils;
import com.welrotec.ekyc.face_capture.internal.FaceCaptureView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs ExampleActivity under Robolectric, the Android host here (see the README's start command).
 * It asserts nothing: it prints one line per step.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Polls at most 300 times, 100 ms apart, so about 30 seconds in all; idling the main
        // looper each time lets callbacks posted to it run. The loop stops as soon as either
        // licence callback sets the flag, and without an answer the run goes on anyway.
        for (int i = 0; i < 300 && !activity.licenceAnswered; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        ExampleActivity.print("licence: isInitialized() = " + EKycLicenseManager.isInitialized());

        try {
            activity.showCaptureScreen();
            View view = activity.fragment.getView();
            // Names the layout by checking whether the fragment's root view is a FaceCaptureView.
            ExampleActivity.print("screen: " + (view instanceof FaceCaptureView ? "face_capture" : "fail_capture") + " layout");
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // A null request means nothing asked for a permission.
            ExampleActivity.print("screen: asked for " + (request == null ? "no permission" : Arrays.toString(request.requestedPermissions)));
        } catch (Exception e) {
            ExampleActivity.print("screen: " + Utils.getMessage(e));
        }

        activity.startCapture();

        EKycLicenseManager.removeLicense(activity);
        ExampleActivity.print("licence: removed");
    }
}
