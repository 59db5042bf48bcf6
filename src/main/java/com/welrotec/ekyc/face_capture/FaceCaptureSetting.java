/*
 * Holds the options that FaceCaptureManager.setSetting passes to the engine: liveness mode,
 * liveness threshold, quality checks and blink timeout. A fresh instance starts with PASSIVE mode,
 * threshold 50, quality checks off and blink timeout 5000.
 */
package com.welrotec.ekyc.face_capture;

/**
 * You can use FaceCaptureSetting object to set different settings
 */
public class FaceCaptureSetting {
    private FaceCaptureLivenessMode faceCaptureLivenessMode = FaceCaptureLivenessMode.PASSIVE;
    /**
     * A byte, so only values from -128 to 127 can be stored.
     */
    private byte livenessThreshold = 50;
    private boolean qualityChecks = false;
    /**
     * No code assigns this field, so the getter always returns 0.
     */
    @Deprecated
    private byte qualityThreshold = 0;
    private int blinkTimeout = 5000;

    public FaceCaptureSetting() {

    }

    /**
     * Sets only the mode; every other field keeps its default.
     */
    public FaceCaptureSetting(FaceCaptureLivenessMode faceCaptureLivenessMode) {
        this.faceCaptureLivenessMode = faceCaptureLivenessMode;
    }

    public FaceCaptureLivenessMode getLivenessMode() {
        return faceCaptureLivenessMode;
    }

    public void setLivenessMode(FaceCaptureLivenessMode livenessMode) {
        this.faceCaptureLivenessMode = livenessMode;
    }

    @Deprecated
    public byte getQualityThreshold() {
        return qualityThreshold;
    }

    /**
     * The argument is discarded, so calling this setter has no effect.
     */
    @Deprecated
    public void setQualityThreshold(byte qualityThreshold) {
    }

    public int getBlinkTimeout() {
        return blinkTimeout;
    }

    public void setBlinkTimeout(int blinkTimeout) {
        this.blinkTimeout = blinkTimeout;
    }

    public byte getLivenessThreshold() {
        return livenessThreshold;
    }

    public void setLivenessThreshold(byte livenessThreshold) {
        this.livenessThreshold = livenessThreshold;
    }

    public boolean getQualityChecks() {
        return qualityChecks;
    }

    public void setQualityChecks(boolean qualityChecks) {
        this.qualityChecks = qualityChecks;
    }
}
