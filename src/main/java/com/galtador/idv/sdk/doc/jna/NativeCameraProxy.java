/*
 * Links native code and the Java camera in both directions: its native methods report camera init,
 * frames, errors and stop to the native layer, while its static Java methods pass each camera
 * command unchanged to the same-named CameraBridge method.
 */
package com.galtador.idv.sdk.doc.jna;

import com.galtador.idv.sdk.doc.api.CaptureResult;
import com.galtador.idv.sdk.doc.core.camera.CameraBridge;

public class NativeCameraProxy {

    public static native void onCameraInit(int result);

    public static native boolean isProcessingFrames();
    public static native void onCameraFrame(MetaImage image);
    public static native void onCameraError(int errorCode);
    public static native void onCameraStopped(int statusCode);

    public static void startCamera() {
        CameraBridge.startCamera();
    }

    public static void stopCamera() {
        CameraBridge.stopCamera();
    }

    public static CameraInfo getCameraInfo() {
        return CameraBridge.getCameraInfo();
    }

    public static boolean hasConverged() {
        return CameraBridge.hasConverged();
    }

    /**
     * The region arrives as the API's CaptureResult.Quadrangle, not the JNA structure of the same
     * name.
     */
    public static void setROI(CaptureResult.Quadrangle quad) {
        CameraBridge.setROI(quad);
    }

    public static void useDeviceOrientation(boolean enable) {
        CameraBridge.useDeviceOrientation(enable);
    }
}
