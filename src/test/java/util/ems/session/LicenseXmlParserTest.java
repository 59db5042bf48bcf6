/*
 * Feeds sample EMS XML replies to LicenseXmlParser's three entry points and checks the parsed
 * objects and the failures. parseResponse yields a LicenseResponse whose success follows the stat
 * element. parseEntitlement yields a LicenseInfo whose validate() applies the entitlement rules,
 * and parseGroupActivation yields the license key bytes. The helpers build bad inputs by replacing
 * text in the ENTITLEMENT template, so each case differs from the valid one in one place.
 */
package util.ems.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.license.error.LicenseException;

/** EMS replies as the server sends them, through the parser the client uses (android.util.Xml). */
@RunWith(RobolectricTestRunner.class)
public class LicenseXmlParserTest {
    /**
     * A valid entitlement: validate accepts this enforcement name and version, a quantity of 3 and
     * feature 1024, and the parser tolerates the extra element inside enforcementIdentifier.
     */
    private static final String ENTITLEMENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><entitlement><eId>E-1</eId>"
            + "<productKey><pkId>PK-1</pkId><Item><enforcementIdentifier><enforcementName>Sentinel Fit</enforcementName>"
            + "<enforcementVersion>1.2</enforcementVersion><extra>x</extra></enforcementIdentifier>"
            + "<availableQuantity>3</availableQuantity><product><productName>p</productName><feature><featureIdentifier>"
            + "<featureIdentity>1024</featureIdentity></featureIdentifier></feature></product></Item></productKey></entitlement>";

    @Test
    public void emsResponseOkAndNotOk() throws Exception {
        // Whitespace and newlines between elements are accepted, each id is read as text, and stat
        // ok means success.
        LicenseResponse ok = LicenseXmlParser.parseResponse("<?xml version=\"1.0\"?>\n<EMSResponse>\n  <entId>E-1</entId>"
                + "<lineItemId>L-1</lineItemId><sessionId>S-1</sessionId><stat>ok</stat>\n</EMSResponse>");
        assertTrue(ok.isSuccess());
        assertEquals("E-1", ok.getEntId().toString());
        assertEquals("L-1", ok.getLineItemId().toString());
        assertEquals("S-1", ok.getSessionId().toString());

        // An empty sessionId element gives an empty value, an absent entId gives null, and any
        // stat other than ok means failure.
        LicenseResponse notOk = LicenseXmlParser.parseResponse("<EMSResponse><sessionId/><stat>failed</stat></EMSResponse>");
        assertFalse(notOk.isSuccess());
        assertEquals("", notOk.getSessionId().toString());
        assertNull(notOk.getEntId());
    }

    @Test
    public void entitlementParsesAndValidates() throws Exception {
        LicenseInfo info = LicenseXmlParser.parseEntitlement(ENTITLEMENT);
        assertEquals("PK-1", info.getProductKey().toString());
        info.validate();
    }

    /** LicenseInfo.validate's five refusals, on entitlements parsed the way EmsClient parses them. */
    @Test
    public void validateRefusesBadEntitlements() throws Exception {
        // Removing the enforcement name entirely fails with IllegalArgumentException, not the
        // LicenseException the other refusals throw.
        assertThrows(IllegalArgumentException.class,
                () -> entitlement("<enforcementName>Sentinel Fit</enforcementName>", "").validate());
        // Each refusal swaps one value in the template, and the < or > anchors the replacement to
        // that element's text; for example, >3< becoming >0< sets availableQuantity to 0.
        assertRefused("Invalid enforcement", "Sentinel Fit<", "Sentinel Max<");
        assertRefused("Invalid enforcement", ">1.2<", ">1.3<");
        assertRefused("No remaining quantity for this license", ">3<", ">0<");
        assertRefused("No feature", ">1024<", ">7<");
    }

    @Test
    public void groupActivationLicenseKey() throws Exception {
        // The licenseKey text is read as Base64, so AQID must yield the bytes 1, 2, 3.
        assertArrayEquals(new byte[] {1, 2, 3}, LicenseXmlParser.parseGroupActivation("<groupActivation><state>a</state>"
                + "<licenseKeyInfo><licenseKey>AQID</licenseKey></licenseKeyInfo></groupActivation>").getBytes());
        // Without a licenseKey element the result is null rather than an exception.
        assertNull(LicenseXmlParser.parseGroupActivation("<groupActivation><licenseKeyInfo/></groupActivation>"));
    }

    /** LicenseException has no code accessor: 3226 is the code of "Invalid XML string". */
    @Test
    public void malformedXmlIsCode3226() {
        // The three inputs are malformed in different ways: an unclosed stat, an entitlement
        // missing </Item> and an unclosed licenseKeyInfo. Each must map to the same message.
        assertInvalidXml(() -> LicenseXmlParser.parseResponse("<EMSResponse><stat>ok</EMSResponse>"));
        assertInvalidXml(() -> LicenseXmlParser.parseEntitlement(ENTITLEMENT.replace("</Item>", "")));
        assertInvalidXml(() -> LicenseXmlParser.parseGroupActivation("<groupActivation><licenseKeyInfo></groupActivation>"));
    }

    /**
     * String.replace swaps every occurrence, so each from value must occur only once in the
     * template.
     */
    private static LicenseInfo entitlement(String from, String to) throws LicenseException {
        return LicenseXmlParser.parseEntitlement(ENTITLEMENT.replace(from, to));
    }

    private static void assertInvalidXml(ThrowingRunnable parse) {
        assertEquals("Invalid XML string", assertThrows(LicenseException.class, parse).getMessage());
    }

    /**
     * Parsing also happens inside the lambda, so a parse failure would satisfy assertThrows too;
     * the message check is what separates the refusals from Invalid XML string.
     */
    private static void assertRefused(String message, String from, String to) {
        assertEquals(message, assertThrows(LicenseException.class, () -> entitlement(from, to).validate()).getMessage());
    }
}
