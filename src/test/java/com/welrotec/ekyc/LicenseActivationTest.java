/*
 * Checks that EKycLicenseManager.initialize reports failure through its listener and stays
 * uninitialized when no licence server answers. The listener records each failure with the thread
 * that delivered it and fails the test on success. Expectations differ by architecture, chosen by
 * idv_sl.isArm.
 */
package com.welrotec.ekyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.welrotec.ekyc.face_capture.FaceCaptureKYCException;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.license.error.LicenseConfigException;
import util.platform.idv_sl;

@RunWith(RobolectricTestRunner.class)
public class LicenseActivationTest {
    private final List<Exception> failures = new ArrayList<Exception>();
    private final List<Thread> threads = new ArrayList<Thread>();
    private final EKycLicenseConfigurationListener listener = new EKycLicenseConfigurationListener() {
        @Override
        public void onLicenseConfigurationSuccess() {
            fail("the licence check passed");
        }

        @Override
        public void onLicenseConfigurationFailure(Exception exception) {
            failures.add(exception);
            threads.add(Thread.currentThread());
        }
    };

    /** No licence server accepts this client, so the URL points at a closed port on this machine. */
    @Test
    public void initializeReportsFailureAndStaysUninitialized() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String serverUrl;
        // Binding to port 0 picks a free loopback port, and closing the socket leaves that port
        // with no listener.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            serverUrl = "https://127.0.0.1:" + socket.getLocalPort() + "/ems";
        }

        // Off Arm the failure is reported during the call itself, with code -102 and no looper
        // idling needed.
        if (!idv_sl.isArm()) {
            EKycLicenseManager.initialize(activity, "product-key", serverUrl, listener);
            assertEquals(1, failures.size());
            assertEquals(-102, ((FaceCaptureKYCException) failures.get(0)).code);
        } else {
            // A null product key brings no failure callback even after the main looper drains.
            EKycLicenseManager.initialize(activity, null, serverUrl, listener);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(failures.isEmpty());

            EKycLicenseManager.initialize(activity, "product-key", serverUrl, listener);
            // The real attempt finishes asynchronously: this polls up to 600 times at 50 ms, 30
            // seconds, draining the main looper each time, since that is where the failure is
            // delivered.
            for (int i = 0; i < 600 && failures.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, failures.size());
            assertTrue(failures.get(0) instanceof LicenseConfigException);
            assertNotNull(failures.get(0).getCause());
            // The callback must run on the main looper's thread, with the underlying error kept as
            // the cause.
            assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        }
        assertFalse(EKycLicenseManager.isInitialized());
    }
}
