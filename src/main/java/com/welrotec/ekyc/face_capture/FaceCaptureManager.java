package com.welrotec.ekyc.face_capture;

import android.content.Context;
import android.graphics.Rect;

import com.welrotec.ekyc.MyLog;
import com.welrotec.ekyc.face_capture.internal.CapturePreviewCallback;
import com.welrotec.ekyc.face_capture.internal.CapturePreviewData;
import com.welrotec.ekyc.face_capture.internal.FaceCaptureClientHelper;
import com.welrotec.ekyc.face_capture.internal.FaceCaptureEngine;
import com.pelnenor.face.verification.client.NException;
import com.pelnenor.face.verification.client.NFaceVerificationClient;

import util.platform.idv_sl;

/**
 * Face Capture Manager is entry point to SDK. You should create an
 * instance of class with application context and then you can use its
 * public methods to access either formal capture service or apply settings.
 */

public final class FaceCaptureManager {

    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    private static final int REQUEST_CAMERA_ACCESS = 101;
    /**
     * The engine, last preview frame, last face rectangle and listener are static, so all
     * instances share one capture session.
     */
    private static FaceCaptureEngine faceCapture;
    private static CapturePreviewData mFaceCapturePreviewEvent;
    public static final String version = "3.4.5-J-develop";
    private Context context;
    private static Rect mRect;
    private static FaceCaptureListener faceCaptureListener = null;


    /**
     * The engine is created only once, by the first construction with a non-null context, and
     * later instances reuse it. On an unsupported architecture only an error is logged and the
     * engine stays null, so the methods below do nothing.
     */
    public FaceCaptureManager(Context context) throws FaceCaptureKYCException {
        this.context = context;
        try {
            if (idv_sl.isArm()) {
                if (context != null) {
                    NFaceVerificationClient.setContext(context);
                    if (FaceCaptureManager.faceCapture == null) {
                        FaceCaptureManager.setFaceCapture(new FaceCaptureClientHelper().getCaptureEngine());
                    }
                }
            } else {
                MyLog.e(getClass().getCanonicalName(), FaceCaptureError.FaceCaptureErrorNoValidArchitecture.toString());
            }
        } catch (FaceCaptureKYCException e) {
            // Only the message is carried into the new exception.
            throw new FaceCaptureKYCException(e.getMessage());
        }
    }

    /**
     * Used to set current camera name to face capture.
     * One of the available names retrieve by method {@link FaceCaptureManager#getAvailableCameraNames()}.
     *
     * @param cameraName - A String value that contains name of current camera.
     */
    final void setCamera(String cameraName) {
        if (faceCapture != null) {
            // Null or empty names are ignored, leaving the current camera selected.
            if (cameraName != null && !cameraName.equals(""))
                FaceCaptureEngine.getVerificationClient().setCurrentCamera(cameraName);
        }
    }

    /**
     * Returns array of currently available camera names.
     *
     * @return Array of String objects containing names of currently available
     * cameras. Null might be returned instead of array if faceCapture engine
     * is not yet initialized.
     */
    final String[] getAvailableCameraNames() {
        if (faceCapture != null)
            return FaceCaptureEngine.getVerificationClient().getAvailableCameraNames();
        return null;
    }

    /**
     * Adds listener to capture preview events. To remove the preview listener use
     * corresponding method {@link FaceCaptureManager#removeCapturePreviewListener()}
     *
     * @param listener - An object to be fired when capture preview event occurs.
     */
    protected final void addCapturePreviewListener(CapturePreviewCallback listener) {
        if (faceCapture != null)
            FaceCaptureManager.faceCapture.setPreviewCallback(listener);
    }

    /**
     * Removes preview {@link FaceCaptureManager#addCapturePreviewListener(CapturePreviewCallback)} }
     * listener that has been set previously.
     */
    final void removeCapturePreviewListener() {
        if (faceCapture != null)
            FaceCaptureEngine.clearPreviewListener();
    }

    private void clearUsers() {
    }

    // method to set faceCapture singleton object
    private static void setFaceCapture(FaceCaptureEngine engine) {
        FaceCaptureManager.faceCapture = engine;
    }

    /**
     * Applies given settings structure to faceCapture engine. A null argument
     * is ignored.
     *
     * @param setting - Face capture settings.
     * @see FaceCaptureSetting
     */
    public final void setSetting(FaceCaptureSetting setting) {
        if (faceCapture != null) {
            if (setting != null)
                FaceCaptureEngine.applySettings(setting);
        }
    }

    /**
     * Cancel all capture operations.
     *
     * @throws FaceCaptureKYCException - Occurs when cancellation has failed.
     */
    public final void cancel() throws FaceCaptureKYCException {
        clearUsers();
        // Without an engine this does nothing. Engine errors are rethrown with their native code
        // in FaceCaptureKYCException.code.
        if (FaceCaptureManager.faceCapture != null) {
            try {
                FaceCaptureEngine.getVerificationClient().cancel();
            } catch (NException e) {
                throw new FaceCaptureKYCException(e.getLocalizedMessage(), e.getErrorCode());
            }
        }
    }

    /**
     * Holds the listener for per-frame updates while it runs the liveness check. On success it
     * reports the latest preview JPEG with that frame's yaw and pitch and the last non-empty face
     * rectangle. Otherwise it reports the engine's last status code. Without an engine, nothing is
     * reported.
     */
    public static void start(FaceCaptureListener listener) throws FaceCaptureKYCException {
        if (idv_sl.isArm()) {
            FaceCaptureManager.faceCaptureListener = listener;
            if (faceCapture != null) {
                if (faceCapture.performLivenessCheck()) {
                    listener.captureSuccess(mFaceCapturePreviewEvent.getPreviewJpeg(), new FaceCaptureMetaData
                            (mFaceCapturePreviewEvent.getYaw(), mFaceCapturePreviewEvent.getPitch(), mRect));
                } else {
                    listener.captureFailed(faceCapture.getLastStatus().getValue());
                }
            }
            FaceCaptureManager.faceCaptureListener = null;
        } else {
            // The listener receives -102 here.
            listener.captureFailed(FaceCaptureError.FaceCaptureErrorNoValidArchitecture.getValue());
        }
    }

    static void setFaceCapturePreviewEvent(CapturePreviewData e) {
        // Only a non-empty rectangle replaces mRect, so frames without a face keep the last known
        // face position for the success metadata.
        Rect rect = e.getBoundingRectangle();
        if (rect != null && !rect.isEmpty() && rect.height() > 0 && rect.width() > 0) {
            mRect = rect;
        }
        mFaceCapturePreviewEvent = e;

        // Frames are reported only while start holds a listener; otherwise they are only stored.
        if (FaceCaptureManager.faceCaptureListener != null) {
            FaceLivenessAction livenessAction = e.getLivenessAction();
            // A null action is skipped for the deprecated callback but passed as it is in
            // FaceCaptureInfo.
            if (livenessAction != null)
                FaceCaptureManager.faceCaptureListener.onLivenessActionChanged(livenessAction);
            FaceCaptureManager.faceCaptureListener.onFaceDetectedChanged(e.hasValidBounds());
            FaceCaptureManager.faceCaptureListener.onLivenessScoreChanged(e.getLivenessScore());

            FaceCaptureInfo info = new FaceCaptureInfo();
            info.setFaceQualityCheckWarnings(e.getQualityWarnings());
            info.setLivenessAction(e.getLivenessAction());
            info.setLivenessTargetYaw(e.getLivenessTargetYaw());
            info.setYaw(e.getYaw());
            info.setLivenessScore(e.getLivenessScoreAsByte());
            info.setBoundingRect(e.getBoundingRectangle());
            info.setRoll(e.getRoll());
            FaceCaptureManager.faceCaptureListener.onFaceCaptureInfo(info);
        }
    }
}
