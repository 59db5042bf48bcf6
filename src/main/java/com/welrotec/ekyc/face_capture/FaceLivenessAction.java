package com.welrotec.ekyc.face_capture;

/**
 * Instruction for the user during liveness, reported per frame through FaceCaptureInfo and
 * onLivenessActionChanged.
 */
public enum FaceLivenessAction {
    /**
     * Starts in lowercase, unlike the others. valueOf lookups must use this exact spelling.
     */
    faceLivenessActionNone(0),
    FaceLivenessActionKeepStill(1),
    FaceLivenessActionBlink(2),
    FaceLivenessActionMoveUp(3),        // Move the head to top of the frame.
    FaceLivenessActionMoveDown(4),      // Move the head to bottom of the frame.
    FaceLivenessActionMoveLeft(5),      // Move the head to left of the frame.
    FaceLivenessActionMoveRight(6),     // Move the head to right of the frame.
    FaceLivenessActionMoveToCenter(7),  // Move the head to center of the frame.
    FaceLivenessActionTurnSideToSide(8),// Turn head side to side.
    FaceLivenessActionRotateYaw(9);     // Rotate head around the yaw axis.

    private int value;

    FaceLivenessAction(int value) {
        this.value = value;
    }

    final public int getValue() {
        return value;
    }
}
