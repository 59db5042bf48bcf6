/*
 * Declares the native capture lifecycle: init with device info and an init callback, start with
 * configuration and process/success callbacks, frame crop and processing, manual trigger, stop,
 * finish, and release of returned results.
 */
package com.galtador.idv.sdk.doc.jna;

import android.graphics.Bitmap;

import com.sun.jna.Native;
import com.galtador.idv.sdk.doc.internal.CaptureEngine;

/**
 * Entry point from the Java application to the native layer
 */
public class NativeSdkJna {
    static {
        System.loadLibrary("");
        // registra nativa direct-mapping
        Native.register(NativeSdkJna.class, "");
    }

    public static native int initNative(String uuid, String systemPath, DeviceInfo deviceInfo, InitCallbackJNA initCallback);
    public static native int startNative(ConfigurationJNA configuration, OnProcessCallback processCallback, OnSuccessCallback successCallback);
    public static native int stopNative();
    /**
     * The quadrangle corners arrive here as a flat double array rather than a structure.
     */
    public static native CaptureResultJNA cropFrameNative(byte[] data, int dataLength, double[] quadrangle, ConfigurationJNA config);
    public static native CaptureResultJNA processFrameNative(String serverUrl, String systemPath, ConfigurationJNA configJna, byte[] bytes, int width, int height);
    public static native int releaseCaptureResult(CaptureResultJNA captureResult);
    public static native int triggerCaptureNative();
    public static native int finishNative();
    /**
     * Bitmap building is handed straight to CaptureEngine.toBitmap.
     */
    public static Bitmap decodeImage(int width, int height, byte[] bytes) {
        return CaptureEngine.toBitmap(width, height, bytes);
    }
}
