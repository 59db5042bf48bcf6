/*
 * Holds the yaw, pitch and face rectangle of a successful capture, readable only through getters;
 * the no-argument constructor leaves both angles at 0 and the rectangle null.
 */
package com.welrotec.ekyc.face_capture;

import android.graphics.Rect;

/**
 * Head pose and face rectangle of a successful capture.
 */
public class FaceCaptureMetaData {
    private float yaw;
    private float pitch;
    private Rect faceRect;

    public FaceCaptureMetaData() {
    }

    public FaceCaptureMetaData(float yaw, float pitch, Rect faceRect) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.faceRect = faceRect;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    /**
     * Returns the stored Rect itself, so changes made to it show in this object.
     */
    public Rect getFaceRect() {
        return faceRect;
    }
}
