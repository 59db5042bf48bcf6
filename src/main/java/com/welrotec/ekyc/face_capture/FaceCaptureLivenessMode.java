/*
 * Selects passive or active liveness checking in FaceCaptureSetting, each mode with a fixed
 * integer code.
 */
package com.welrotec.ekyc.face_capture;

/**
 * Liveness processing mode.
 */
public enum FaceCaptureLivenessMode  {
    PASSIVE (0), ACTIVE (1);
    private int value;

    FaceCaptureLivenessMode(int value) {
        this.value = value;
    }
    final public int getValue() {
        return value;
    }
}
