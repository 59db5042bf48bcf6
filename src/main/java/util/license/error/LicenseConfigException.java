/*
 * Configuration error with fixed codes: domain 1005, code 6333 for a message, and domain 1000,
 * code 3001 when wrapping a cause.
 */
package util.license.error;

public final class LicenseConfigException extends LicenseException {

	public LicenseConfigException(String message, Object... params) {
		super(1005, 6333, message, params);
	}

	public LicenseConfigException(Throwable throwable, String message) {
		super(1000, 3001, throwable, message);
	}
}
