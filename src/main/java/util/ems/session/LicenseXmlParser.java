/*
 * Turns the licensing server's XML replies into a LicenseResponse, a LicenseInfo or decoded key
 * bytes with an Android pull parser. Each public method rejects null or empty input with
 * IllegalArgumentException, builds a fresh parser through createParser, moves to the root element,
 * requires its name and walks child events until the root's END_TAG. Text elements share one
 * pattern: if the next event is TEXT its value is taken and nextTag steps onto the closing tag,
 * otherwise the value is empty. I/O and parse errors, including a wrong root name, become
 * LicenseException 3226.
 */
package util.ems.session;

import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import util.ek.security.SecureBytes;
import util.ek.security.SecureString;
import util.license.AuthType;
import util.license.error.LicenseException;

/**
 * Parse and create various objects from XML
 */

public final class LicenseXmlParser {

	// Creates an XmlPullParser
	private static XmlPullParser createParser(String inputString) throws LicenseException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(inputString));
			// With namespace processing off, getName returns the tag as written, so a prefixed tag
			// such as ns:entId would not match the plain names compared below.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			return parser;
		} catch (Exception e) {
			throw new LicenseException(1000, 3226, "Invalid XML string");
		}
	}

	// Skips over elements in XML file
	private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG)
			throw new IllegalStateException();
		// The parser must start on the element's START_TAG. Depth counts open tags from there: for
		// <a><b/></a> it goes 1, 2 on <b>, 1 on </b>, 0 on </a>, leaving the parser on the
		// element's own END_TAG so the caller's next() continues after it.
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}

	/**
	 * Creates a LicenseResponse object and parses an EMSResponse into it
	 * @param inputString XML string that serves as input
	 * @return the created object
	 */
	public static LicenseResponse parseResponse(String inputString) throws LicenseException {
		if (inputString == null || inputString.length() <= 0)
			throw new IllegalArgumentException("Value cannot be null or empty");

		LicenseResponse result = new LicenseResponse();
		try {
			XmlPullParser parser = createParser(inputString);
			// nextTag lands on the first tag, which must be EMSResponse or require throws and the
			// method reports 3226.
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "EMSResponse");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() == XmlPullParser.START_TAG)
				{
					String name = parser.getName();
					if (name.equals("entId"))
					{
						String entId = "";
						// For an empty element such as <entId/>, next() returns END_TAG at once,
						// so the id becomes an empty SecureString rather than staying null.
						if (parser.next() == XmlPullParser.TEXT)
						{
							entId = parser.getText();
							// nextTag consumes </entId>; otherwise the loop's next() would see
							// that END_TAG and end the walk early.
							parser.nextTag();
						}
						result.setEntId(new SecureString(entId));
					}
					else if(name.equals("lineItemId"))
					{
						String lineItemId = "";
						if (parser.next() == XmlPullParser.TEXT)
						{
							lineItemId = parser.getText();
							parser.nextTag();
						}
						result.setLineItemId(new SecureString(lineItemId));
					}
					else if(name.equals("sessionId"))
					{
						String sessionId = "";
						if (parser.next() == XmlPullParser.TEXT)
						{
							sessionId = parser.getText();
							parser.nextTag();
						}
						result.setSessionId(new SecureString(sessionId));
					}
					else if(name.equals("stat"))
					{
						String stat = "";
						if (parser.next() == XmlPullParser.TEXT)
						{
							stat = parser.getText();
							parser.nextTag();
						}
						// The comparison is exact and case-sensitive: "ok" gives true, while "OK"
						// or an empty stat gives false. A later stat overwrites an earlier one.
						result.setSuccess(stat.equals("ok"));
					}
				}
			}
		} catch (IOException | XmlPullParserException e) {
			throw new LicenseException(1000, 3226, "Invalid XML string");
		}
		return result;
	}

	/**
	 * Creates a LicenseInfo object and parses result into it
	 * @param inputString XML string that serves as input
	 * @return the created object
	 */
	public static LicenseInfo parseEntitlement(String inputString) throws LicenseException {
		if (inputString == null || inputString.length() <= 0)
			throw new IllegalArgumentException("Value cannot be null or empty");
		// temp is shared by every text field below and is set to empty whenever an element has no
		// text, so one field's value never carries into another.
		String temp = "";
		LicenseInfo info = new LicenseInfo();
		try
		{
			XmlPullParser parser = createParser(inputString);
			parser.nextTag();
			// Expected nesting: entitlement > productKey > Item or pkId; Item >
			// enforcementIdentifier, availableQuantity or product; product > feature >
			// featureIdentifier > featureIdentity. At each of these levels, elements with other
			// names are passed over with skipElement.
			parser.require(XmlPullParser.START_TAG, null, "entitlement");
			while(parser.next() != XmlPullParser.END_TAG)
			{
				if(parser.getEventType() == XmlPullParser.START_TAG)
				{
					String tagName = parser.getName();
					if(tagName.equals("productKey"))
					{
						while (parser.next() != XmlPullParser.END_TAG) {
							if (parser.getEventType() == XmlPullParser.START_TAG) {
								tagName = parser.getName();
								if (tagName.equals("Item")) {
									parser.require(XmlPullParser.START_TAG, null, "Item");
									while (parser.next() != XmlPullParser.END_TAG) {
										if (parser.getEventType() == XmlPullParser.START_TAG) {
											tagName = parser.getName();
											if (tagName.equals("enforcementIdentifier")) {
												parser.require(XmlPullParser.START_TAG, null, "enforcementIdentifier");
												while (parser.next() != XmlPullParser.END_TAG) {
													if (parser.getEventType() == XmlPullParser.START_TAG) {
														tagName = parser.getName();
														if (tagName.equals("enforcementName")) {
															if (parser.next() == XmlPullParser.TEXT) {
																temp = parser.getText();
																parser.nextTag();
															} else temp = "";
															// With several Items, each later enforcement name,
															// version or quantity overwrites the earlier one,
															// while features from all Items accumulate.
															info.setEnforcementName(new SecureString(temp));
														} else if (tagName.equals("enforcementVersion")) {
															if (parser.next() == XmlPullParser.TEXT) {
																temp = parser.getText();
																parser.nextTag();
															} else temp = "";
															info.setEnforcementVersion(new SecureString(temp));
														} else skipElement(parser);
													}
												}
											} else if (tagName.equals("availableQuantity")) {
												if (parser.next() == XmlPullParser.TEXT) {
													temp = parser.getText();
													parser.nextTag();
												} else temp = "";
												// An empty or non-numeric quantity makes
												// Integer.parseInt throw NumberFormatException,
												// which is outside the caught exceptions and so
												// propagates instead of becoming a LicenseException.
												info.setQuantity(Integer.parseInt(temp));
											} else if (tagName.equals("product")) {
												while (parser.next() != XmlPullParser.END_TAG) {
													if (parser.getEventType() == XmlPullParser.START_TAG) {
														tagName = parser.getName();
														if (tagName.equals("feature")) {
															parser.require(XmlPullParser.START_TAG, null, "feature");
															while (parser.next() != XmlPullParser.END_TAG) {
																if (parser.getEventType() == XmlPullParser.START_TAG) {
																	tagName = parser.getName();
																	if (tagName.equals("featureIdentifier")) {
																		while (parser.next() != XmlPullParser.END_TAG) {
																			if (parser.getEventType() == XmlPullParser.START_TAG) {
																				tagName = parser.getName();
																				if (tagName.equals("featureIdentity")) {
																					if (parser.next() == XmlPullParser.TEXT) {
																						temp = parser.getText();
																						parser.nextTag();
																					} else temp = "";
																					// The identity follows the same parseInt rule;
																					// AuthType.fromId returning null drops the feature,
																					// so unknown ids do not count toward
																					// LicenseInfo.validate's one-feature minimum.
																					AuthType feature = AuthType.fromId(Integer.parseInt(temp));
																					if (feature != null) info.addFeature(feature);
																				} else skipElement(parser);
																			}
																		}
																	} else skipElement(parser);
																}
															}
														} else skipElement(parser);
													}
												}
											} else skipElement(parser);
										}
									}
								} else if (tagName.equals("pkId")) {
									if (parser.next() == XmlPullParser.TEXT) {
										temp = parser.getText();
										parser.nextTag();
									} else temp = "";
									// pkId is read as a direct child of productKey, alongside Item
									// rather than inside it.
									info.setProductKey(new SecureString(temp));
								} else skipElement(parser);
							}
						}
					} else skipElement(parser);
				}
			}
		} catch (IOException | XmlPullParserException e) {
			throw new LicenseException(1000, 3226, "Invalid XML string");
		}
		return info;
	}

	/**
	 * Creates a SecureBytes object from the license key found in the XML
	 * @param inputString XML string that serves as input
	 * @return the created object, or null if no license key is present
	 */
	public static SecureBytes parseGroupActivation(String inputString) throws LicenseException {
		if (inputString == null || inputString.length() <= 0)
			throw new IllegalArgumentException("Value cannot be null or empty");
		String licenseKey = "";
		try {
			XmlPullParser parser = createParser(inputString);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "groupActivation");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					// Only a licenseKey inside licenseKeyInfo counts, and the method returns on
					// the first one, so later licenseKey elements are never read.
					if (tagName.equals("licenseKeyInfo")) {
						while (parser.next() != XmlPullParser.END_TAG) {
							if (parser.getEventType() == XmlPullParser.START_TAG) {
								tagName = parser.getName();
								if (tagName.equals("licenseKey")) {
									if (parser.next() == XmlPullParser.TEXT) {
										licenseKey = parser.getText();
										parser.nextTag();
									}
									// Malformed Base64 makes Base64.decode throw
									// IllegalArgumentException, which is not converted to a
									// LicenseException.
									byte[] data = Base64.decode(licenseKey, Base64.NO_WRAP);
									return new SecureBytes(data, true);
								} else skipElement(parser);
							}
						}
					} else skipElement(parser);
				}
			}
		} catch (IOException | XmlPullParserException e) {
			throw new LicenseException(1000, 3226, "Invalid XML string");
		}
		// Reached when the root closes without any licenseKey element inside a licenseKeyInfo.
		return null;
	}
}
