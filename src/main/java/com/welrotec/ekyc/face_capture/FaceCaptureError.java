/*
 * Maps each face-capture outcome to a fixed integer code: non-negative codes cover capture
 * results, and negative codes mark licence or CPU-architecture problems. getValue gives the code,
 * and getEnum turns a code back into a constant, which is how numbers such as those passed to
 * FaceCaptureListener.captureFailed can be read.
 */
package com.welrotec.ekyc.face_capture;

/**
 * Public Enum that enumerates all of the possible states that may be returned from performing an operation.
 */
public enum FaceCaptureError {
    FaceCaptureError_None(0),
    FaceCaptureError_Success(1),
    FaceCaptureError_Timeout(2),
    FaceCaptureError_Canceled(3),
    FaceCaptureError_BadQuality(4),
    FaceCaptureError_MatchNotFound(5),
    FaceCaptureError_CameraNotFound(6),
    FaceCaptureError_FaceNotFound(7),
    FaceCaptureError_LivenessCheckFailed(8),
    /**
     * Negative codes are kept apart from the capture results so a caller can tell setup failures
     * from capture outcomes by sign alone.
     */
    FaceCaptureErrorNoValidLicense(-101),
    FaceCaptureErrorNoValidArchitecture(-102);

    private int value;

    FaceCaptureError(int value) {
        this.value = value;
    }

    final public int getValue() {
        return value;
    }

    /**
     * Compares the argument with each constant's code in declaration order and returns the first
     * match; for example getEnum(-102) returns FaceCaptureErrorNoValidArchitecture.
     */
    public static FaceCaptureError getEnum(int idx) {
        if (idx == FaceCaptureError_None.getValue()) {
            return FaceCaptureError_None;
        } else if (idx == FaceCaptureError_Success.getValue()) {
            return FaceCaptureError_Success;
        } else if (idx == FaceCaptureError_Timeout.getValue()) {
            return FaceCaptureError_Timeout;
        } else if (idx == FaceCaptureError_Canceled.getValue()) {
            return FaceCaptureError_Canceled;
        } else if (idx == FaceCaptureError_BadQuality.getValue()) {
            return FaceCaptureError_BadQuality;
        } else if (idx == FaceCaptureError_MatchNotFound.getValue()) {
            return FaceCaptureError_MatchNotFound;
        } else if (idx == FaceCaptureError_CameraNotFound.getValue()) {
            return FaceCaptureError_CameraNotFound;
        } else if (idx == FaceCaptureError_FaceNotFound.getValue()) {
            return FaceCaptureError_FaceNotFound;
        } else if (idx == FaceCaptureError_LivenessCheckFailed.getValue()) {
            return FaceCaptureError_LivenessCheckFailed;
        } else if (idx == FaceCaptureErrorNoValidLicense.getValue()) {
            return FaceCaptureErrorNoValidLicense;
        } else if (idx == FaceCaptureErrorNoValidArchitecture.getValue()) {
            return FaceCaptureErrorNoValidArchitecture;
        }
        // Any unmatched code, such as 9, falls back to None, so an unknown code and a real 0 give
        // the same constant.
        return FaceCaptureError_None;
    }
}
