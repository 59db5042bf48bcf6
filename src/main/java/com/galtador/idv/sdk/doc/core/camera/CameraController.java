/*
 * Declares the camera operations a capture backend provides: registering an init callback,
 * starting and stopping, reporting convergence and camera info, setting a region of interest,
 * choosing orientation handling, and releasing.
 */
package com.galtador.idv.sdk.doc.core.camera;

import com.galtador.idv.sdk.doc.api.CaptureResult;
import com.galtador.idv.sdk.doc.jna.CameraInfo;

/**
 * Camera interface
 */
public interface CameraController {
    public void setInitCallback(CameraCallbacks.InitCallback callback);
    public void startCamera();
    public void stopCamera();
    public boolean hasConverged();
    public CameraInfo getCameraInfo();
    public void setROI(CaptureResult.Quadrangle quadrangle);
    public void useDeviceOrientation(boolean use);
    public void release();
}
