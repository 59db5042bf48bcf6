/*
 * Single-method contract for a license check that reports failure as LicenseException.
 */
package util.license.activation;

import util.license.error.LicenseException;

public interface LicenseValidator {
	void validate() throws LicenseException;
}
