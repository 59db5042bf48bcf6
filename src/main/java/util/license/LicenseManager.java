package util.license;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import util.license.error.LicenseException;
import util.ek.security.SecureBytes;
import util.ek.security.SecureString;
import util.ek.security.SecurityUtils;
import util.ems.session.EmsClient;
import util.ems.session.LicenseInfo;
import util.ems.session.LicenseResponse;

/**
 * Holds the server URL and product key and activates the entitlement,
 * storing the resulting license file in the files directory of the app.
 */
public final class LicenseManager {
    @SuppressWarnings("unused")
    private static SecureString productKey = null;

    private static SecureString serverUrl = null;
    @SuppressWarnings("unused")
    private static SecureString cachedUrl = null;

    public LicenseManager(SecureString urlServer, SecureString productKey){
        if (productKey != null) {
            if( (urlServer != null) && (urlServer.toString() != null) && (urlServer.toString().length() > 0) ){
                serverUrl = urlServer;
            }else{
                serverUrl = EmsClient.defaultServer ;
            }
            cachedUrl = null;
            LicenseManager.productKey = productKey;
        }
    }

    /**
     * Returns the license file in the files directory of the app.
     */
    public static File getLicenseFile() {
        String filesDir = SecurityUtils.getContext().getFilesDir().getAbsolutePath();
        return new File(filesDir, LS_FILE_NAME);
    }

    /**
     * Name of the license file.
     */
    private final static String LS_FILE_NAME = "idv_eziosdk.ems.lic";


    /**
     * <p>
     * Activates the entitlement for this application and writes the license
     * file. Does nothing if the license file already exists.
     *
     * @param deviceFp
     *            The device fingerprint
     *
     * @throws IllegalArgumentException
     *             if no product key is set
     * @throws LicenseException
     *             if the entitlement cannot be activated or the license file
     *             cannot be written
     */
    public static void activate(SecureBytes deviceFp) throws LicenseException {

        String filesDir = SecurityUtils.getContext().getFilesDir().getAbsolutePath();
        File lsFile = new File(filesDir, LS_FILE_NAME);
        if (lsFile.exists()) {
            return;
        }

        boolean specKey = (productKey != null) && (productKey.toString() != null) && (productKey.toString().length() > 0);
        if(!specKey && (productKey == null || productKey.toString() == null || productKey.toString().length() <= 0))
            throw new IllegalArgumentException("Invalid product key");

        SecurityUtils.checkNotNullObjects(deviceFp);
        OutputStream outFile = null;


        EmsClient emsConnector = new EmsClient(serverUrl, null, productKey);
        LicenseResponse loginResponse;
        if ((loginResponse = emsConnector.login()) != null && loginResponse.isSuccess()) {

            SecureString entitlementKey = null;
            if(specKey){
                entitlementKey = emsConnector.activateDevice(loginResponse, productKey, deviceFp);
            }else{
                LicenseInfo entInfo = emsConnector.getEntitlement(loginResponse);
                entInfo.validate();
                entitlementKey = emsConnector.activateDevice(loginResponse, entInfo.getProductKey(), deviceFp);
            }
            SecureBytes licContent = emsConnector.getActivation(loginResponse, entitlementKey);

            try {
                // Write the license content
                outFile = SecurityUtils.getContext().openFileOutput(LS_FILE_NAME, Context.MODE_PRIVATE);
                outFile.write(licContent.getBytes());

            } catch (IOException e) {
                throw new LicenseException(1000, 3227, "Fail to write file");
            } finally {
                if (outFile != null) {
                    try {
                        outFile.close();
                    } catch (IOException e) {
                        // Not much we can do at this point
                    }
                }
            }
        } else {
            if(specKey){
                throw new LicenseException(1000, 3229, "Invalid product key");
            }else{
                throw new LicenseException(1000, 3222, "Invalid entitlement");
            }
        }
    }
}
