/*
 * Unchecked counterpart of LicenseException, without domain or code.
 */
package util.license.error;

import java.util.Locale;

public class LicenseRuntimeException extends RuntimeException {

    public LicenseRuntimeException() {}

    public LicenseRuntimeException(String message, Object... params) {
        this(null, message, params);
    }

    public LicenseRuntimeException(Throwable throwable, String message, Object... params) {
        // The message must be non-null, because it goes straight into String.format as the
        // pattern.
        super(String.format(Locale.US, message, params), throwable);
    }
}
