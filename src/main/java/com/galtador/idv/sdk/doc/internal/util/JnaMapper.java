/*
 * Copies values between the public capture model and the JNA structures passed to native code.
 * toJna packs a Configuration into a ConfigurationJNA, including a native array of document aspect
 * ratios, and toResult turns a CaptureResultJNA back into a CaptureResult with Java-held byte
 * arrays. Nested native structures that are null leave the matching CaptureResult parts as its
 * constructor made them.
 */
package com.galtador.idv.sdk.doc.internal.util;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.galtador.idv.sdk.doc.api.CaptureResult;
import com.galtador.idv.sdk.doc.api.Configuration;
import com.galtador.idv.sdk.doc.jna.CaptureResultJNA;
import com.galtador.idv.sdk.doc.jna.ConfigurationJNA;

import java.util.Arrays;

/**
 * Marshaling Public Java API model classes to JNA model classes and vice versa
 */
public final class JnaMapper {
    public static ConfigurationJNA toJna(Configuration configuration) {
        final ConfigurationJNA jna = new ConfigurationJNA();
        // The count is sent beside the pointer, which is null when the list is empty.
        jna.captureDocumentsSize = configuration.captureDocuments.size();
        // The Memory block holds one native double per document; an empty list gets a null
        // pointer, and the loop below then runs zero times.
        jna.captureDocuments = configuration.captureDocuments.isEmpty() ? null : new Memory(configuration.captureDocuments.size() * Native.getNativeSize(double.class));
        for (int i = 0; i < configuration.captureDocuments.size(); i++) {
            // Offsets step by the native size of a double: with 8-byte doubles, three documents
            // land at 0, 8 and 16.
            jna.captureDocuments.setDouble(i * Native.getNativeSize(double.class), configuration.captureDocuments.get(i).aspectRatio());
        }
        // The remaining fields are copied as they are, with the quality-check modes flattened out
        // of the nested qualityChecks object.
        jna.detectionMode = configuration.detectionMode;
        jna.blurDetectionMode = configuration.qualityChecks.blurDetectionMode;
        jna.darknessDetectionMode = configuration.qualityChecks.darknessDetectionMode;
        jna.glareDetectionMode = configuration.qualityChecks.glareDetectionMode;
        jna.photocopyDetectionMode = configuration.qualityChecks.photocopyDetectionMode;
        jna.cameraOrientation = configuration.cameraOrientation;
        return jna;

    }

    public static CaptureResult toResult(CaptureResultJNA jna) {
        final CaptureResult result = new CaptureResult();
        if (jna.fullFrame != null) {
            // Reads fullFrameSize bytes from the start of the native block; the copy gives the
            // result its own array.
            final byte[] fullFrame = jna.fullFrame.getByteArray(0, jna.fullFrameSize);
            result.fullFrame = Arrays.copyOf(fullFrame, fullFrame.length);
        }
        if (jna.cropFrame != null) {
            final byte[] cropFrame = jna.cropFrame.getByteArray(0, jna.cropFrameSize);
            result.cropFrame = Arrays.copyOf(cropFrame, cropFrame.length);
        }
        result.errorCode = jna.errorCode;

        if (jna.quadrangle != null) {
            // Corner coordinates are cast to float and written into the quadrangle that the new
            // CaptureResult already holds.
            result.quadrangle.topLeft.x = (float) jna.quadrangle.topLeft.x;
            result.quadrangle.topLeft.y = (float) jna.quadrangle.topLeft.y;

            result.quadrangle.topRight.x = (float) jna.quadrangle.topRight.x;
            result.quadrangle.topRight.y = (float) jna.quadrangle.topRight.y;

            result.quadrangle.bottomLeft.x = (float) jna.quadrangle.bottomLeft.x;
            result.quadrangle.bottomLeft.y = (float) jna.quadrangle.bottomLeft.y;

            result.quadrangle.bottomRight.x = (float) jna.quadrangle.bottomRight.x;
            result.quadrangle.bottomRight.y = (float) jna.quadrangle.bottomRight.y;
        }

        // Device status and quality results are copied field by field into objects that the
        // CaptureResult already holds.
        if (jna.deviceStatusInfo != null) {
            result.deviceStatusInfo.adjustingFocus = jna.deviceStatusInfo.adjustingFocus;
            result.deviceStatusInfo.adjustingExposure = jna.deviceStatusInfo.adjustingExposure;
            result.deviceStatusInfo.adjustingWhiteBalance = jna.deviceStatusInfo.adjustingWhiteBalance;
            result.deviceStatusInfo.uiRotation = jna.deviceStatusInfo.uiRotation;
        }

        if (jna.qualityCheckResults != null) {
            result.qualityCheckResults.all = jna.qualityCheckResults.all;
            result.qualityCheckResults.contrast = jna.qualityCheckResults.contrast;
            result.qualityCheckResults.glare = jna.qualityCheckResults.glare;
            result.qualityCheckResults.darkness = jna.qualityCheckResults.darkness;
            result.qualityCheckResults.blur = jna.qualityCheckResults.blur;
            result.qualityCheckResults.photocopy = jna.qualityCheckResults.photocopy;
            result.qualityCheckResults.noFocused = jna.qualityCheckResults.noFocused;
        }
        return result;
    }
}
