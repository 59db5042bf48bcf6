/*
 * Holds the output for one processed frame. The three nested groups are final and created with the
 * result, so they are never null and callers fill or read their fields in place; only the two
 * frame arrays start null.
 */
package com.galtador.idv.sdk.doc.api;

import android.graphics.PointF;

/**
 * Result of processing one frame: the frames, the error code, the document's corners, the state
 * of the camera and the quality checks.
 */
public class CaptureResult {
    public byte[] fullFrame;
    public byte[] cropFrame;
    public int errorCode;
    public final Quadrangle quadrangle = new Quadrangle();
    public final DeviceStatusInfo deviceStatusInfo = new DeviceStatusInfo();
    public final QualityCheckResults qualityCheckResults = new QualityCheckResults();

    /**
     * Four corner points of the detected document, each a PointF that starts at (0, 0).
     */
    public static class Quadrangle {
        public final PointF topLeft = new PointF();
        public final PointF topRight = new PointF();
        public final PointF bottomLeft = new PointF();
        public final PointF bottomRight = new PointF();
    }

    public static class DeviceStatusInfo {
        public boolean adjustingFocus;
        public boolean adjustingExposure;
        public boolean adjustingWhiteBalance;
        public int uiRotation;
    }

    /**
     * One flag per quality check, plus all, which is a field of its own.
     */
    public static class QualityCheckResults {
        public boolean all;
        public boolean contrast;
        public boolean glare;
        public boolean darkness;
        public boolean blur;
        public boolean photocopy;
        public boolean noFocused;
    }
}
