package util.license.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.ek.security.SecureString;
import util.ek.security.SecurityUtils;
import util.license.error.LicenseException;

@RunWith(RobolectricTestRunner.class)
public class ProductLicenseValidatorTest {

    /** After four failed validations (any earlier ones count too) the next one throws at once. */
    @Test
    public void afterFourFailuresValidationThrowsAtOnce() throws Exception {
        // The engine's JNI class loads "fid" on every machine, so idv_sl's natives link off Arm too.
        Class.forName("com.pelnenor.face.verification.client.NFaceVerificationClientJNI");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SecurityUtils.init(activity);
        String serverUrl;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            serverUrl = "https://127.0.0.1:" + socket.getLocalPort() + "/ems";
        }
        ProductLicenseValidator validator = new ProductLicenseValidator(new SecureString("product-key"), new SecureString(serverUrl));
        for (int i = 0; i < 4; i++) {
            try {
                validator.validate();
                fail("the licence check passed");
            } catch (LicenseException expected) {
                // refused connection, or already past four failures
            }
        }
        try {
            validator.validate();
            fail("the licence check passed");
        } catch (LicenseException atOnce) {
            assertEquals("Invalid product key", atOnce.getMessage());
        }
    }
}
