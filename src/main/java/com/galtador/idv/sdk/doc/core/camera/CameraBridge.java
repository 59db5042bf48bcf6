/*
 * Static forwarder: each method passes the call straight to the one CameraController stored by
 * setController. setController must run first, or every other method fails with a
 * NullPointerException.
 */
package com.galtador.idv.sdk.doc.core.camera;

import com.galtador.idv.sdk.doc.api.CaptureResult;
import com.galtador.idv.sdk.doc.jna.CameraInfo;

/**
 * Forwards the native layer's camera calls (through NativeCameraProxy) to the CameraController
 * that the library's caller hands in.
 */
public final class CameraBridge {
    /**
     * Shared by all callers, so replacing it redirects every later call.
     */
    private static CameraController controller;

    private CameraBridge() {
    }

    public static void setController(CameraController cameraController) {
        controller = cameraController;
    }

    public static void startCamera() {
        controller.startCamera();
    }

    public static void stopCamera() {
        controller.stopCamera();
    }

    public static CameraInfo getCameraInfo() {
        return controller.getCameraInfo();
    }

    public static boolean hasConverged() {
        return controller.hasConverged();
    }

    /**
     * The quadrangle object is passed on as it is.
     */
    public static void setROI(CaptureResult.Quadrangle quadrangle) {
        controller.setROI(quadrangle);
    }

    public static void useDeviceOrientation(boolean enable) {
        controller.useDeviceOrientation(enable);
    }
}
