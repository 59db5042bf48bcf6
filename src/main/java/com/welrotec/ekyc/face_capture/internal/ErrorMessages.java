/*
 * Turns a throwable into one line of text, testing the SDK's own exception type first, then the
 * face engine's, then the two licence types, and last any other type.
 */
package com.welrotec.ekyc.face_capture.internal;

import com.pelnenor.face.verification.client.NException;
import com.welrotec.ekyc.face_capture.FaceCaptureError;
import com.welrotec.ekyc.face_capture.FaceCaptureKYCException;

import util.license.error.LicenseException;
import util.license.error.LicenseRuntimeException;

/**
 * Readable text for the errors the SDK reports.
 */
public final class ErrorMessages {

	private ErrorMessages() {
	}

	public static String describe(Throwable error) {
		// A null error gives a fixed text instead of failing.
		if (error == null) {
			return "Unknown error";
		}
		if (error instanceof FaceCaptureKYCException) {
			int code = ((FaceCaptureKYCException) error).code;
			// The code appears twice: as the FaceCaptureError constant it maps to and as the raw
			// number.
			return "Face capture error " + FaceCaptureError.getEnum(code) + " (" + code + "): " + error.getMessage();
		}
		if (error instanceof NException) {
			return "Face engine error " + ((NException) error).getErrorCode() + ": " + error.getMessage();
		}
		if (error instanceof LicenseException || error instanceof LicenseRuntimeException) {
			return "License error: " + error.getMessage();
		}
		String message = error.getMessage();
		// Other types give the simple class name, followed by the message when there is one.
		return message == null ? error.getClass().getSimpleName() : error.getClass().getSimpleName() + ": " + message;
	}
}
