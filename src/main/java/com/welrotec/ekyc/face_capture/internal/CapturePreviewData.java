package com.welrotec.ekyc.face_capture.internal;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.welrotec.ekyc.face_capture.FaceLivenessAction;
import com.welrotec.ekyc.face_capture.FaceQualityCheckWarnings;
import com.pelnenor.face.verification.client.NCapturePreview;
import com.pelnenor.face.verification.client.NCapturePreviewEvent;
import com.pelnenor.face.verification.client.NIcaoWarnings;
import com.pelnenor.face.verification.client.NLivenessAction;

import java.io.ByteArrayOutputStream;
import java.util.Collection;

/**
 * Data class with face capture status data, liveness status and other data.
 */
final public class CapturePreviewData {
    private NCapturePreviewEvent previewEvent;

    final NCapturePreviewEvent getPreviewEvent() {
        return previewEvent;
    }

    final void setPreviewEvent(NCapturePreviewEvent event) {
        previewEvent = event;
    }

    /**
     *  Preview image.
     *
     * @return byte array of jpeg data.
     */
    public final byte[] getPreviewJpeg() {
        NCapturePreview capturePreview = previewEvent.getCapturePreview();
        Bitmap previewBitmap = capturePreview.getImage();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        previewBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

        return out.toByteArray();
    }

    /**
     * Checks the bounding rectangle of detected face on preview image.
     *
     * @return	true when the rectangle has positive height and width.
     */
    public final Boolean hasValidBounds() {
        NCapturePreview capturePreview = previewEvent.getCapturePreview();
        Rect boundingRect = capturePreview.getBoundingRectangle();
        return (boundingRect.height() > 0) && (boundingRect.width() > 0);
    }

    /**
     * Get quality warnings if any for current preview
     *
     * @return	bit mask of FaceQualityCheckWarnings values, or 0 if no warnings
     */
    public final int getQualityWarnings() {
        NCapturePreview capturePreview = previewEvent.getCapturePreview();
        int warnings = 0;
        Collection<NIcaoWarnings> icaoWarnings = capturePreview.getIcaoWarnings();

        if (icaoWarnings.contains(NIcaoWarnings.FACE_NOT_DETECTED))
            warnings = warnings | FaceQualityCheckWarnings.FACE_NOT_DETECTED.getValue();

        if (icaoWarnings.contains(NIcaoWarnings.ROLL_LEFT))
            warnings = warnings | FaceQualityCheckWarnings.ROLL_LEFT.getValue();
        if (icaoWarnings.contains(NIcaoWarnings.ROLL_RIGHT))
            warnings = warnings | FaceQualityCheckWarnings.ROLL_RIGHT.getValue();
        if (icaoWarnings.contains(NIcaoWarnings.YAW_LEFT))
            warnings = warnings | FaceQualityCheckWarnings.YAW_LEFT.getValue();
        if (icaoWarnings.contains(NIcaoWarnings.YAW_RIGHT))
            warnings = warnings | FaceQualityCheckWarnings.YAW_RIGHT.getValue();
        if (icaoWarnings.contains(NIcaoWarnings.PITCH_UP))
            warnings = warnings | FaceQualityCheckWarnings.PITCH_UP.getValue();
        if (icaoWarnings.contains(NIcaoWarnings.PITCH_DOWN))
            warnings = warnings | FaceQualityCheckWarnings.PITCH_DOWN.getValue();

        if (icaoWarnings.contains(NIcaoWarnings.TOO_NEAR))
            warnings = warnings | FaceQualityCheckWarnings.TOO_NEAR.getValue();
        if (icaoWarnings.contains(NIcaoWarnings.TOO_FAR))
            warnings = warnings | FaceQualityCheckWarnings.TOO_FAR.getValue();
        if (icaoWarnings.contains(NIcaoWarnings.TOO_NORTH))
            warnings = warnings | FaceQualityCheckWarnings.TOO_NORTH.getValue();
        if (icaoWarnings.contains(NIcaoWarnings.TOO_SOUTH))
            warnings = warnings | FaceQualityCheckWarnings.TOO_SOUTH.getValue();
        if (icaoWarnings.contains(NIcaoWarnings.TOO_EAST))
            warnings = warnings | FaceQualityCheckWarnings.TOO_EAST.getValue();
        if (icaoWarnings.contains(NIcaoWarnings.TOO_WEST))
            warnings = warnings | FaceQualityCheckWarnings.TOO_WEST.getValue();

        if (icaoWarnings.contains(NIcaoWarnings.BLINK))
            warnings = warnings | FaceQualityCheckWarnings.EYES_CLOSED.getValue();
        if (icaoWarnings.contains(NIcaoWarnings.MOUTH_OPEN))
            warnings = warnings | FaceQualityCheckWarnings.MOUTH_OPEN.getValue();
        if (icaoWarnings.contains(NIcaoWarnings.LOOKING_AWAY))
            warnings = warnings | FaceQualityCheckWarnings.LOOKING_AWAY.getValue();

        if (icaoWarnings.contains(NIcaoWarnings.GLASSES_REFLECTION))
            warnings = warnings | FaceQualityCheckWarnings.GLASSES_REFLECTION.getValue();
        return warnings;
    }

    /**
     * Instructional action to perform during liveness check
     *
     * @return	FaceLivenessAction object. When value this value equals FaceLivenessAction.faceLivenessActionNone,
     * 			then no instructional action is needed to perform.
     */
    public final FaceLivenessAction getLivenessAction() {
        FaceLivenessAction action = FaceLivenessAction.faceLivenessActionNone;
        Collection<NLivenessAction> livenessActions = previewEvent.getCapturePreview().getLivenessAction();
        boolean blink = livenessActions.contains(NLivenessAction.BLINK);
        boolean stay_still_all = livenessActions.contains(NLivenessAction.KEEP_STILL);
        boolean rotate_yaw = livenessActions.contains(NLivenessAction.ROTATE_YAW);
        boolean rotate_left_right = livenessActions.contains(NLivenessAction.KEEP_ROTATING_YAW);
        boolean to_center = livenessActions.contains(NLivenessAction.TURN_TO_CENTER);
        boolean move_up = livenessActions.contains(NLivenessAction.TURN_UP);
        boolean move_down = livenessActions.contains(NLivenessAction.TURN_DOWN);
        boolean move_right = livenessActions.contains(NLivenessAction.TURN_RIGHT);
        boolean move_left = livenessActions.contains(NLivenessAction.TURN_LEFT);

        float yaw = previewEvent.getCapturePreview().getYaw();
        float pitch = previewEvent.getCapturePreview().getPitch();
        float targetYaw = previewEvent.getCapturePreview().getLivenessTargetYaw();

        // TURN_RIGHT maps to MoveLeft and TURN_LEFT to MoveRight
        if (stay_still_all) {
            action = FaceLivenessAction.FaceLivenessActionKeepStill;
        }
        else if (blink) {
            action = FaceLivenessAction.FaceLivenessActionBlink;
        }
        else if (rotate_left_right) {
            action = FaceLivenessAction.FaceLivenessActionTurnSideToSide;
        }
        else if (rotate_yaw) {
            action = FaceLivenessAction.FaceLivenessActionRotateYaw;
        }
        else if (to_center) {
            action = FaceLivenessAction.FaceLivenessActionMoveToCenter;
        }
        else if(move_right) {
            action = FaceLivenessAction.FaceLivenessActionMoveLeft;
        }
        else if(move_left) {
            action = FaceLivenessAction.FaceLivenessActionMoveRight;
        }
        else if(move_up) {
            action = FaceLivenessAction.FaceLivenessActionMoveUp;
        }
        else if(move_down) {
            action = FaceLivenessAction.FaceLivenessActionMoveDown;
        }
        return action;
    }

    /**
     * Liveness score of the current preview.
     *
     * @return liveness score.
     */
    public final int getLivenessScore() {
        return previewEvent.getCapturePreview().getLivenessScore();
    }

    /**
     * Yaw of the face.
     *
     * @return Yaw of the face.
     */
    public final float getYaw() {
        return previewEvent.getCapturePreview().getYaw();
    }

    /**
     *  Target yaw for ROTATE_YAW intructional action
     *
     * @return	Target yaw for ROTATE_YAW intructional action
     */
    public final float getLivenessTargetYaw() {
        return  previewEvent.getCapturePreview().getLivenessTargetYaw();
    }

    /**
     * Pitch of the face.
     *
     * @return Pitch of the face.
     */
    public final float getPitch(){
        return  previewEvent.getCapturePreview().getPitch();
    }

    /**
    *  Roll of the face.
    *
    * @return Roll of the face.
    */
    public final float getRoll() {
        return  previewEvent.getCapturePreview().getRoll();
    }

    /**
     * Liveness score as a byte.
     *
     * @return liveness score.
     */
    public final byte getLivenessScoreAsByte()
    {
        return previewEvent.getCapturePreview().getLivenessScore();
    }

    /**
     * Bounding rectangle of detected face on preview image.
     *
     * @return the bounding rectangle of detected face on preview image.
     */
    public final Rect getBoundingRectangle(){
        return  previewEvent.getCapturePreview().getBoundingRectangle();
    }
}
