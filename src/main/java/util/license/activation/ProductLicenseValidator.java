/*
 * Validator that LicenseConfigBuilder.build returns and that LicenseActivator runs in the
 * background. validate calls idv_sl.vl and, when LicenseManager reports no license file, activates
 * one using a 24-byte identifier filled by idv_sl.gf. LicenseException failures are counted across
 * all instances and, after enough of them, block further attempts.
 */
package util.license.activation;

import util.platform.idv_sl;
import util.ek.security.SecureBytes;
import util.ek.security.SecureString;
import util.ek.security.SecurityUtils;
import util.license.config.LicenseConfig;
import util.license.LicenseManager;
import util.license.error.LicenseException;

public final class ProductLicenseValidator extends LicenseConfig implements LicenseValidator {

	/**
	 * Static, so every instance shares it for the life of the process; nothing here resets it, and
	 * only a LicenseException raises it.
	 */
	private static int failureCount = 0;
	private SecureString unusedKey = null;
	private SecureString productKey = null;
	private SecureString serverUrl = null;

	public ProductLicenseValidator() {}

	public ProductLicenseValidator(SecureString productKey, SecureString serverUrl) {
		if (productKey == null || productKey.toString() == null || productKey.toString().length() <= 0) {
			if (productKey == null)
				throw new IllegalArgumentException("Value cannot be null or empty");
			SecurityUtils.checkNotEmptyStrings(productKey.toString());
		}
		this.unusedKey = null;
		this.productKey = productKey;
		this.serverUrl = serverUrl;
	}

	@Override public final void validate() throws LicenseException {
		boolean hasProductKey = productKey != null && productKey.toString() != null && productKey.toString().length() > 0;
		// After four failed calls the count is 4, and each later call throws at once without
		// running the steps below: 3229 if a product key is set, otherwise 3222.
		if (failureCount > 3)
			throw hasProductKey
				? new LicenseException(1000, 3229, "Invalid product key")
				: new LicenseException(1000, 3222, "Invalid entitlement");
		try {
			idv_sl.vl();
			if (!LicenseManager.getLicenseFile().exists()) {
				new LicenseManager(serverUrl, productKey);
				byte[] deviceId = new byte[24];
				if (idv_sl.gf(deviceId) != 0)
					throw new LicenseException(1000, 3222, "Internal error in license");
				LicenseManager.activate(new SecureBytes(deviceId,false));
			}
		} catch (LicenseException e) {
			failureCount += 1;
			throw e;
		}
	}
}
