/*
 * Holds one frame's face state: quality-warning bits, the liveness action and target yaw, yaw,
 * roll, liveness score and face rectangle. FaceCaptureManager fills one per preview frame while
 * start() runs and hands it to FaceCaptureListener.onFaceCaptureInfo; the setters only store
 * values.
 */
package com.welrotec.ekyc.face_capture;

import android.graphics.Rect;

public class FaceCaptureInfo {
    /**
     * Bit mask combining FaceQualityCheckWarnings values with OR; 0 means no warnings.
     */
    private int mFaceQualityCheckWarnings = FaceQualityCheckWarnings.NONE.getValue();
    /**
     * Stays null when nothing was set.
     */
    private FaceLivenessAction mLivenessAction = null;
    private float mLivenessTargetYaw = 0.0f;
    private float mYaw = 0.0f;
    /**
     * Score is held as a signed byte.
     */
    private byte mLivenessScore = 0;
    /**
     * Taken as reported by the frame, unlike the manager's cached rectangle, which keeps only
     * non-empty ones; it may be null or empty.
     */
    private Rect mBoundingRect = null;
    private float mRoll = 0.0f;

    public void setFaceQualityCheckWarnings(int mFaceQualityCheckWarnings) {
        this.mFaceQualityCheckWarnings = mFaceQualityCheckWarnings;
    }

    public void setLivenessAction(FaceLivenessAction mLivenessAction) {
        this.mLivenessAction = mLivenessAction;
    }

    public void setLivenessTargetYaw(float mLivenessTargetYaw) {
        this.mLivenessTargetYaw = mLivenessTargetYaw;
    }

    public void setYaw(float yaw) {
        this.mYaw = yaw;
    }

    public void setLivenessScore(byte mLivenessScore) {
        this.mLivenessScore = mLivenessScore;
    }

    public void setBoundingRect(Rect mBoundingRect) {
        this.mBoundingRect = mBoundingRect;
    }

    public void setRoll(float mRoll) {
        this.mRoll = mRoll;
    }

    public int getFaceQualityCheckWarnings() {
        return mFaceQualityCheckWarnings;
    }

    public FaceLivenessAction getLivenessAction() {
        return mLivenessAction;
    }

    public float getLivenessTargetYaw() {
        return mLivenessTargetYaw;
    }

    public float getYaw() {
        return mYaw;
    }

    public byte getLivenessScore() {
        return mLivenessScore;
    }

    public Rect getBoundingRect() {
        return mBoundingRect;
    }

    public float getRoll() {
        return mRoll;
    }
}
