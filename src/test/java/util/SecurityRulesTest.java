/*
 * Checks three security building blocks against independent expectations. LicenseService.deriveKey
 * is compared with the JDK's PBKDF2, SecureString is checked for its UTF-8 round trip and for
 * wiping the bytes it is given, and TlsHttpClient is checked for its URL scheme rules with and
 * without the insecure-connection permit.
 */
package util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.ek.security.SecureString;
import util.ek.tls.TlsConfig;
import util.license.crypto.HmacAlgorithm;
import util.license.error.LicenseConfigException;
import util.license.error.LicenseRuntimeException;
import util.license.facade.LicenseService;
import util.net.tls.TlsHttpClient;

@RunWith(RobolectricTestRunner.class)
public class SecurityRulesTest {

    /** Checked against the JDK's own PBKDF2 (SunJCE), not Bouncy Castle's, so the two are independent. */
    @Test
    public void deriveKeyIsPbkdf2WithSha256AndSha1() throws Exception {
        byte[] salt = "NaCl-salt".getBytes(UTF_8);
        String[] names = {"PBKDF2WithHmacSHA1", "PBKDF2WithHmacSHA256"};
        HmacAlgorithm[] hashes = {HmacAlgorithm.HMAC_SHA1, HmacAlgorithm.HMAC_SHA256};
        for (int i = 0; i < 2; i++) {
            // The reference key uses 1000 iterations and a 512-bit length, so for each hash
            // deriveKey must use the same parameters and return the same 64 bytes.
            byte[] expected = SecretKeyFactory.getInstance(names[i], "SunJCE")
                    .generateSecret(new PBEKeySpec("password".toCharArray(), salt, 1000, 512)).getEncoded();
            assertArrayEquals(expected, LicenseService.deriveKey(hashes[i], "password".getBytes(UTF_8), salt));
        }
    }

    @Test
    public void secureStringRoundTripWipesTheGivenBytes() {
        // Non-ASCII text makes the UTF-8 check meaningful, because ü and each Cyrillic letter
        // encode to two bytes.
        String text = "Grüße-ключ";
        byte[] bytes = new SecureString(text).getBytes();
        assertArrayEquals(text.getBytes(UTF_8), bytes);
        SecureString back = new SecureString(bytes);
        // Building a SecureString from bytes zeroes the caller's array, so the array must equal a
        // fresh zero-filled one of the same length.
        assertArrayEquals(new byte[bytes.length], bytes);
        assertEquals(text, back.toString());
    }

    @Test
    public void tlsHttpClientUrlRules() throws Exception {
        int closedPort;
        // Binding to port 0 picks a free port, and closing the socket at once leaves a port where
        // nothing listens.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        final URL http = new URL("http://127.0.0.1:" + closedPort + "/ems");
        final TlsHttpClient strict = new TlsHttpClient(new TlsConfig());
        // The default TlsConfig refuses http with this message. The insecure client below goes on
        // to the connection instead, which fails with a different exception.
        assertEquals("Insecure connection not allowed",
                assertThrows(LicenseRuntimeException.class, () -> strict.get(http)).getMessage());
        // A non-http scheme such as ftp is rejected with IllegalArgumentException, and the message
        // names the scheme.
        assertEquals("Unsupported URL scheme : ftp", assertThrows(IllegalArgumentException.class,
                () -> strict.get(new URL("ftp://127.0.0.1/ems"))).getMessage());
        // With the permit, http passes the rules and the request is made: nothing listens there.
        final TlsHttpClient insecure = new TlsHttpClient(new TlsConfig(null, TlsConfig.TlsPermit.INSECURE_CONNECTIONS));
        assertThrows(LicenseConfigException.class, () -> insecure.get(http));
    }
}
