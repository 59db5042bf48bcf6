/*
 * Drives a liveness session through Robolectric's camera shadow and checks how CapturePreviewData
 * turns each engine preview into the module's own values. The @Before method registers a front
 * camera, grants the camera permission, sets the client's context and collects one
 * CapturePreviewData per preview callback. The tests then read the collected frames. Two of them
 * edit the first frame's warning and action sets in place to drive each mapping branch.
 */
package com.welrotec.ekyc.face_capture.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;

import com.pelnenor.face.verification.client.CameraFrameFeeder;
import com.pelnenor.face.verification.client.NCapturePreview;
import com.pelnenor.face.verification.client.NFaceVerificationClient;
import com.pelnenor.face.verification.client.NIcaoWarnings;
import com.pelnenor.face.verification.client.NLivenessAction;
import com.pelnenor.face.verification.client.NLivenessMode;
import com.welrotec.ekyc.face_capture.FaceLivenessAction;
import com.welrotec.ekyc.face_capture.FaceQualityCheckWarnings;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * CapturePreviewData on real capture previews: a liveness check of the engine stand-in, fed dark
 * and bright NV21 frames through ShadowCamera, each preview wrapped as the engine wraps it.
 */
@RunWith(RobolectricTestRunner.class)
public class CapturePreviewDataTest {
    /**
     * The preview listener fills this list in captureRealPreviews, and JUnit builds a new instance
     * per test method, so each test starts from its own frames.
     */
    private final List<CapturePreviewData> frames = new ArrayList<CapturePreviewData>();

    @Before
    public void captureRealPreviews() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera 0 as front-facing in ShadowCamera before the client and the frame
        // feeder are built.
        ShadowCamera.addCameraInfo(0, info);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The context is set statically before the client is constructed, because the constructor
        // takes only the password characters.
        NFaceVerificationClient.setContext(activity);
        NFaceVerificationClient client = new NFaceVerificationClient("password".toCharArray());
        client.setLivenessMode(NLivenessMode.PASSIVE);
        // Each preview event is wrapped as soon as it arrives, so frames keeps arrival order:
        // index 0 is the first preview and the last index the final one.
        client.setCapturePreviewListener(event -> {
            CapturePreviewData data = new CapturePreviewData();
            data.setPreviewEvent(event);
            frames.add(data);
        });
        CameraFrameFeeder feeder = new CameraFrameFeeder(client);
        // Stop and close run right after checkLiveness returns, so the tests rely on every frame
        // having been collected by then.
        client.checkLiveness();
        feeder.stop();
        client.close();
    }

    @Test
    public void eachFrameGivesWarningsActionScorePoseAndRectangle() {
        // At least two frames are needed so that the first and last can show different liveness
        // scores below.
        assertTrue(frames.size() >= 2);
        NCapturePreview first = frames.get(0).getPreviewEvent().getCapturePreview();
        // Width and height come from the first frame, and the expected rectangle assumes every
        // frame has that size. For example, a 640x480 image gives Rect(160, 120, 480, 360).
        int w = first.getImage().getWidth(), h = first.getImage().getHeight(), dark = 0;
        for (CapturePreviewData frame : frames) {
            // the stand-in's FACE_DARKNESS (dark frames) is not one of the mapped warnings
            if (frame.getPreviewEvent().getCapturePreview().getIcaoWarnings().contains(NIcaoWarnings.FACE_DARKNESS)) dark++;
            assertEquals(0, frame.getQualityWarnings());
            assertEquals(FaceLivenessAction.FaceLivenessActionKeepStill, frame.getLivenessAction());
            assertEquals(new Rect(w / 4, h / 4, w / 4 + w / 2, h / 4 + h / 2), frame.getBoundingRectangle());
            assertTrue(frame.hasValidBounds());
            // The four angles are summed and compared with delta 0, so the expected total is
            // exactly zero.
            assertEquals(0f, frame.getYaw() + frame.getPitch() + frame.getRoll() + frame.getLivenessTargetYaw(), 0f);
            assertTrue(frame.getPreviewJpeg().length > 0);
        }
        // At least one dark frame shows that the rectangle and warning checks above also ran on
        // frames carrying FACE_DARKNESS.
        assertTrue(dark > 0);
        // The score is zero on the first preview and must have risen by the last. The byte form
        // equals the int score only while the score stays within 1 to 127.
        assertEquals(0, frames.get(0).getLivenessScore());
        CapturePreviewData last = frames.get(frames.size() - 1);
        assertTrue(last.getLivenessScore() > 0);
        assertEquals(last.getLivenessScore(), last.getLivenessScoreAsByte());
    }

    @Test
    public void eachMappedIcaoWarningSetsItsBitAndTheOthersAreDropped() {
        CapturePreviewData frame = frames.get(0);
        // getIcaoWarnings returns the preview's own set, so adding every NIcaoWarnings constant
        // here changes what getQualityWarnings reads from this frame.
        frame.getPreviewEvent().getCapturePreview().getIcaoWarnings().addAll(EnumSet.allOf(NIcaoWarnings.class));
        int all = 0;
        // OR-ing every warning's value gives the expected mask: each mapped ICAO warning must set
        // its bit, and the unmapped ones add nothing.
        for (FaceQualityCheckWarnings warning : FaceQualityCheckWarnings.values()) all |= warning.getValue();
        assertEquals(all, frame.getQualityWarnings());
    }

    /** Each action wins over all those after it; TURN_RIGHT asks MoveLeft and TURN_LEFT MoveRight. */
    @Test
    public void livenessActionsFollowTheCodesOrderOfPrecedence() {
        CapturePreviewData frame = frames.get(0);
        // The action set is edited in place, and removing the winner each round exposes the next
        // action in precedence.
        EnumSet<NLivenessAction> actions = frame.getPreviewEvent().getCapturePreview().getLivenessAction();
        actions.addAll(EnumSet.allOf(NLivenessAction.class));
        NLivenessAction[] order = {NLivenessAction.KEEP_STILL, NLivenessAction.BLINK, NLivenessAction.KEEP_ROTATING_YAW,
                NLivenessAction.ROTATE_YAW, NLivenessAction.TURN_TO_CENTER, NLivenessAction.TURN_RIGHT,
                NLivenessAction.TURN_LEFT, NLivenessAction.TURN_UP, NLivenessAction.TURN_DOWN};
        FaceLivenessAction[] asked = {FaceLivenessAction.FaceLivenessActionKeepStill, FaceLivenessAction.FaceLivenessActionBlink,
                FaceLivenessAction.FaceLivenessActionTurnSideToSide, FaceLivenessAction.FaceLivenessActionRotateYaw,
                FaceLivenessAction.FaceLivenessActionMoveToCenter, FaceLivenessAction.FaceLivenessActionMoveLeft,
                FaceLivenessAction.FaceLivenessActionMoveRight, FaceLivenessAction.FaceLivenessActionMoveUp,
                FaceLivenessAction.FaceLivenessActionMoveDown};
        // Round i starts with order[i] onward still present, so the result must be asked[i]. For
        // example, round 3 has ROTATE_YAW through TURN_DOWN left and expects RotateYaw.
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i].toString(), asked[i], frame.getLivenessAction());
            actions.remove(order[i]);
        }
        // Once the set is empty, the result is faceLivenessActionNone rather than null.
        assertEquals(FaceLivenessAction.faceLivenessActionNone, frame.getLivenessAction());
    }
}
