/*
 * Checked licensing error that carries a numeric domain and code alongside its message.
 */
package util.license.error;

import java.util.Locale;

public class LicenseException extends Exception {

	private final int domain;
	private final int code;

	public LicenseException(int domain, int code, String message, Object... params) {
		this(domain, code, null, message, params);
	}

	public LicenseException(int domain, int code, Throwable cause, String message, Object... params) {
		// The message is a String.format pattern filled from params in Locale.US; a null message
		// becomes an empty string.
		super(message == null ? "" : String.format(Locale.US, message, params), cause);
		this.domain = domain;
		this.code = code;
	}
}
