/*
 * Checked exception for face-capture failures, carrying a message and an optional numeric code.
 */
package com.welrotec.ekyc.face_capture;

public class FaceCaptureKYCException extends Exception {

    /**
     * Stays 0 unless the two-argument constructor is used.
     */
    public int code;

    public FaceCaptureKYCException() {
        super();
    }

    public FaceCaptureKYCException(String message) {
        super(message);
    }

    public FaceCaptureKYCException(String message, int code) {
        super(message);
        this.code = code;
    }

}
