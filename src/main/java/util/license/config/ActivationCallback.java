/*
 * Receives LicenseActivator's outcome: onSuccess, or onFailure with the wrapped validation error.
 */
package util.license.config;

import util.license.error.LicenseConfigException;

public interface ActivationCallback {
	void onFailure(LicenseConfigException error);
	void onSuccess();
}
