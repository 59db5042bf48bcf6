/*
 * Holds the entitlement fields that LicenseXmlParser.parseEntitlement extracts and checks them in
 * validate, which throws on the first rule broken. The parser only fills the object, so a caller
 * must run validate afterwards to enforce the rules.
 */
package util.ems.session;

import java.util.ArrayList;
import java.util.List;

import util.ek.security.SecureString;
import util.ek.security.SecurityUtils;
import util.license.AuthType;
import util.license.error.LicenseException;

public final class LicenseInfo {

	private SecureString productKey;
	private SecureString enforcementName;
	private SecureString enforcementVersion;

	/**
	 * Collects each recognised feature in document order; duplicates are kept, and validate only
	 * needs at least one.
	 */
	private List<AuthType> features = new ArrayList<>();

	private int quantity = 0;

	public final SecureString getProductKey() {
		return productKey;
	}

	public final void setProductKey(SecureString productKey) {
		this.productKey = productKey;
	}

	public final void setEnforcementName(SecureString enforcement) {
		this.enforcementName = enforcement;
	}

	public final void setEnforcementVersion(SecureString enforcement) {
		this.enforcementVersion = enforcement;
	}

	public final void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public final void addFeature(AuthType feature) {
		features.add(feature);
	}

	/**
	 * Checks run in a fixed order, so the first failure decides the error: a null name gives
	 * IllegalArgumentException, a name or version other than the single accepted pair gives 3224,
	 * then quantity, then features. For example, a correct enforcement with quantity 0 and no
	 * features reports 3223, not 3225.
	 */
	public final void validate() throws LicenseException {
		if (enforcementName == null)
			throw new IllegalArgumentException("Value cannot be null or empty");
		SecurityUtils.checkNotEmptyStrings(enforcementName.toString());
		SecurityUtils.checkNotNullObjects(enforcementVersion);
		SecurityUtils.checkNotEmptyStrings(enforcementVersion.toString());
		if (!enforcementName.toString().equals("Sentinel Fit")) throw new LicenseException(1000, 3224, "Invalid enforcement");
		if (!enforcementVersion.toString().equals("1.2")) throw new LicenseException(1000, 3224, "Invalid enforcement");
		if (quantity <= 0) throw new LicenseException(1000, 3223, "No remaining quantity for this license");
		if (features.size() <= 0) throw new LicenseException(1000, 3225, "No feature");
	}
}
