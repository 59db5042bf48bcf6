/*
 * Unchecked initialization error whose constructors only forward to LicenseRuntimeException.
 */
package util.license.exception;

import util.license.error.LicenseRuntimeException;

public final class LicenseInitException extends LicenseRuntimeException {

	public LicenseInitException() {
	}

	public LicenseInitException(Throwable throwable, String message) {
		super(throwable, message);
	}
}
