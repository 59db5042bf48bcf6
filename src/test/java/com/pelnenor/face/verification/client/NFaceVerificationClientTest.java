/*
 * Exercises NFaceVerificationClient under Robolectric: setUp registers one front camera with
 * ShadowCamera, grants the camera permission and builds a client, and tests that need live frames
 * start a CameraFrameFeeder that pushes preview frames while a capture runs. tearDown stops any
 * feeder before closing the client. Capture tests block in the client call until it returns a
 * status, while helper threads feed frames or cancel.
 */
package com.pelnenor.face.verification.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** The wrapper's jobs over the native stand-in; ShadowCamera is the device. */
@RunWith(RobolectricTestRunner.class)
public class NFaceVerificationClientTest {
    private Activity activity;
    private NFaceVerificationClient client;
    private CameraFrameFeeder feeder;

    @Before
    public void setUp() {
        // A single front-facing camera with id 0, which the client lists as Camera (Front).
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        NFaceVerificationClient.setContext(activity);
        client = new NFaceVerificationClient("password".toCharArray());
    }

    /**
     * Stopping the feeder first means no frame is being pushed while close releases the camera;
     * stopFeeding also copes with a test that already stopped it.
     */
    @After
    public void tearDown() throws Exception {
        stopFeeding();
        client.close();
    }

    @Test
    public void contextCamerasFormatsAndSettings() {
        assertSame(activity, NFaceVerificationClient.getContext());
        assertArrayEquals(new String[]{"Camera (Front)"}, client.getAvailableCameraNames());
        assertEquals("Camera (Front)", client.getCurrentCamera());
        // The current video format must be one of the available ones; the HashSet lookup relies on
        // NVideoFormat's equals and hashCode.
        assertTrue(client.getAvailableVideoFormats().length > 0);
        assertTrue(new HashSet<NVideoFormat>(Arrays.asList(client.getAvailableVideoFormats()))
                .contains(client.getCurrentVideoFormat()));
        client.setTimeout(1234);
        client.setLivenessMode(NLivenessMode.values()[1]);
        client.setIcaoWarningThreshold(NIcaoWarnings.BLINK, (byte) 7);
        client.setLivenessCustomActionSequence("blink,turnLeft");
        assertEquals(1234, client.getTimeout());
        assertEquals(NLivenessMode.values()[1], client.getLivenessMode());
        assertEquals(7, client.getIcaoWarningThreshold(NIcaoWarnings.BLINK));
        assertEquals("blink,turnLeft", client.getLivenessCustomActionSequence());
        assertTrue(NFaceVerificationClient.getNativeRevisionString().length() > 0);
    }

    /**
     * Live frames alternate between dark and bright and checkLiveness must accept them; the
     * listener records every preview so the test can check that the first carried an image and a
     * non-empty bounding rectangle.
     */
    @Test
    public void checkLivenessSendsPreviewsAndSucceedsOnMovingFrames() throws Exception {
        final List<NCapturePreview> previews = new ArrayList<NCapturePreview>();
        client.setCapturePreviewListener(new NCapturePreviewListener() {
            @Override
            public void capturePreview(NCapturePreviewEvent event) {
                previews.add(event.getCapturePreview());
            }
        });
        startFeeding();
        NOperationResult result = client.checkLiveness();
        assertEquals(NStatus.SUCCESS, result.getStatus());
        assertTrue(previews.size() > 0);
        assertNotNull(previews.get(0).getImage());
        assertTrue(previews.get(0).getBoundingRectangle().width() > 0);
        assertNotNull(result.getTokenImage());
    }

    /**
     * verify matches against the last face captured or imported: after importImage the first
     * template no longer matches while the imported one does. Frames stop before verifying, so
     * verify and importImage run with no camera input.
     */
    @Test
    public void createTemplateThenVerifyMatchesAndImportedImageDoesNot() throws Exception {
        startFeeding();
        NOperationResult created = client.createTemplate();
        stopFeeding();
        assertEquals(NStatus.SUCCESS, created.getStatus());
        byte[] template = created.getTemplate();
        assertEquals(NStatus.SUCCESS, client.verify(template).getStatus());

        NOperationResult imported = client.importImage(new byte[]{1, 2, 3, 4});
        assertEquals(NStatus.SUCCESS, imported.getStatus());
        assertEquals(NStatus.MATCH_NOT_FOUND, client.verify(template).getStatus());
        assertEquals(NStatus.SUCCESS, client.verify(imported.getTemplate()).getStatus());
    }

    /**
     * A 60-second timeout keeps the capture from ending on its own, and the listener's 50 ms pause
     * per preview slows it so it is still running when cancel arrives about 100 ms in.
     */
    @Test
    public void cancelEndsARunningCapture() throws Exception {
        startFeeding();
        Thread canceller = new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
            client.cancel();
        });
        client.setTimeout(60000);
        client.setLivenessMode(NLivenessMode.values()[1]);
        canceller.start();
        client.setCapturePreviewListener(event -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
        });
        NOperationResult result = client.checkLiveness();
        canceller.join();
        assertEquals(NStatus.CANCELED, result.getStatus());
    }

    /**
     * No feeder runs, so getFrame blocks; stopCapturing must wake it, and the bounded join makes a
     * hang fail the test instead of stalling it.
     */
    @Test
    public void stopCapturingWakesAThreadWaitingForAFrame() throws Exception {
        NFaceVerificationCameraOld camera = new NFaceVerificationCameraOld("0");
        camera.initialize();
        camera.startCapturing();
        Thread waiter = new Thread(camera::getFrame);
        waiter.start();
        Thread.sleep(200);
        camera.stopCapturing();
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }

    private void startFeeding() {
        feeder = new CameraFrameFeeder(client);
    }

    private void stopFeeding() throws InterruptedException {
        if (feeder != null) feeder.stop();
        feeder = null;
    }
}
