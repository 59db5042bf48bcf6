/*
 * Carries the identifiers and status that LicenseXmlParser.parseResponse reads from an
 * EMSResponse; an id whose element is absent stays null.
 */
package util.ems.session;

import util.ek.security.SecureString;

public final class LicenseResponse {

	private SecureString lineItemId;
	private SecureString entId;
	private SecureString sessionId;

	/**
	 * Stays false unless a stat element's text is exactly "ok".
	 */
	private boolean success = false;

	public final SecureString getEntId() { return entId; }
	public final void setEntId(SecureString entId) { this.entId = entId; }
	public final SecureString getLineItemId() { return lineItemId; }
	public final void setLineItemId(SecureString lineItemId) { this.lineItemId = lineItemId; }
	public final SecureString getSessionId() { return sessionId; }
	public final void setSessionId(SecureString sessionId) { this.sessionId = sessionId; }
	public final boolean isSuccess() { return success; }
	public final void setSuccess(boolean success) { this.success = success; }
}
