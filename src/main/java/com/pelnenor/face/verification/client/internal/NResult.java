package com.pelnenor.face.verification.client.internal;

import com.pelnenor.face.verification.client.NException;
import com.pelnenor.face.verification.client.NFaceVerificationClient;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

/**
 * Native status codes: zero or more is success, a negative value an error. An error raised in a
 * Java callback is kept by setLastError, and the native call that invoked the callback returns its
 * code, which check then turns into an NException with the callback's message.
 */
public final class NResult {

	/**
	 * Code returned for an error raised in Java code that native code called.
	 */
	public static final int JAVA_ERROR = -90;

	private static Throwable lastError;

	static {
		Native.register(NResult.class, NFaceVerificationClient.NATIVE_LIBRARY);
	}

	private NResult() {
	}

	public static void check(int result) {
		if (result >= 0) {
			return;
		}
		Throwable error = lastError;
		lastError = null;
		if (result == JAVA_ERROR && error != null) {
			throw new NException(error.getMessage() != null ? error.getMessage() : error.toString(), result);
		}
		throw new NException("Native call failed with error code " + result, result);
	}

	public static int setLastError(Throwable error) {
		lastError = error;
		return JAVA_ERROR;
	}

	public static String pointerByRefToString(PointerByReference reference) {
		Pointer pointer = reference.getValue();
		return pointer == null ? null : pointer.getString(0);
	}

	public static byte[] pointerByRefToByteArray(PointerByReference reference, int length) {
		Pointer pointer = reference.getValue();
		return pointer == null ? null : pointer.getByteArray(0, length);
	}

	public static void unrefHandle(HNObject handle) {
		check(NFaceVerificationClientUnrefHandle(handle));
	}

	private static native int NFaceVerificationClientUnrefHandle(HNObject handle);
}
