/*
 * Public configuration type produced only by the nested builder. build returns a
 * ProductLicenseValidator, which LicenseActivator casts back to run validation. The protected
 * constructor rules out direct instances.
 */
package util.license.config;

import util.license.activation.ProductLicenseValidator;
import util.ek.security.SecureString;

public class LicenseConfig {
	protected LicenseConfig() {}

	public static final class LicenseConfigBuilder {

		private SecureString unusedKey = null;
		private SecureString productKey = null;
		private SecureString serverUrl = null;

		public final LicenseConfigBuilder setProductKey(String productKey) {
			if (productKey == null || productKey.length() <= 0)
				throw new IllegalArgumentException("Value cannot be null or empty");
			this.productKey = new SecureString(productKey);
			return this;
		}

		public final LicenseConfigBuilder setServerUrl(String serverUrl) {
			if (serverUrl == null || serverUrl.length() <= 0)
				throw new IllegalArgumentException("Value cannot be null or empty");
			this.serverUrl = new SecureString(serverUrl);
			return this;
		}

		/**
		 * Without a prior setProductKey the key is null and the validator's constructor throws
		 * IllegalArgumentException; serverUrl may stay null.
		 */
		public final LicenseConfig build() {
			return new ProductLicenseValidator(productKey, serverUrl);
		}
	}
}
