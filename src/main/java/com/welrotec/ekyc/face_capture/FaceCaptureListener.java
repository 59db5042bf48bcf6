/*
 * Callbacks for FaceCaptureManager.start(): once an engine exists, each call ends in exactly one
 * of captureSuccess or captureFailed, and per-frame updates arrive only while it runs.
 */
package com.welrotec.ekyc.face_capture;

public interface FaceCaptureListener {
    void captureSuccess(byte[] image, FaceCaptureMetaData metaData);

    /**
     * The argument is a FaceCaptureError code.
     */
    void captureFailed(int error);

    @Deprecated
    void onFaceDetectedChanged(Boolean isFaceDetected);

    @Deprecated
    void onLivenessActionChanged(FaceLivenessAction livenessAction);

    @Deprecated
    void onLivenessScoreChanged(int livenessScore);

    @Deprecated
    void onFaceVerificationCanceled();

    void onFaceCaptureInfo(FaceCaptureInfo info);
}
