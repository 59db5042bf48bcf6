/*
 * Activates the SDK license through LicenseService and records the outcome in a static flag that
 * isInitialized exposes. Results are also passed to an optional listener. initialize checks the
 * device architecture and its arguments, then sets up SecurityUtils with the context before
 * starting activation. removeLicense deletes a license file from the app's private files
 * directory.
 */
package com.welrotec.ekyc;

import android.content.Context;

import com.welrotec.ekyc.face_capture.FaceCaptureError;
import com.welrotec.ekyc.face_capture.FaceCaptureKYCException;

import java.io.File;

import util.license.config.ActivationCallback;
import util.license.config.LicenseConfig;
import util.license.error.LicenseConfigException;
import util.license.facade.LicenseService;
import util.ek.security.SecurityUtils;
import util.platform.idv_sl;

public class EKycLicenseManager {

    static final String TAG = EKycLicenseManager.class.getSimpleName();
    /**
     * Written only by the activation callbacks. It stays false until the service reports success
     * and goes back to false if a later activation fails.
     */
    static boolean initialized = false;

    public static void initialize(Context context,
                                  String productKey, String serverUrl,
                                  EKycLicenseConfigurationListener licenseConfigurationListener) {
        // On a non-ARM device, the listener receives a FaceCaptureErrorNoValidArchitecture
        // exception and no activation is attempted.
        if (!idv_sl.isArm()) {
            if (licenseConfigurationListener != null) {
                FaceCaptureError faceCaptureError = FaceCaptureError.FaceCaptureErrorNoValidArchitecture;
                licenseConfigurationListener.onLicenseConfigurationFailure(
                        new FaceCaptureKYCException(faceCaptureError.toString(), faceCaptureError.getValue()));
            }
            return;
        }
        // A null context, product key or server URL makes the method return silently, without
        // notifying the listener.
        if (context == null || productKey == null || serverUrl == null) return;

        SecurityUtils.init(context);

        LicenseService licenseService = LicenseService.create();
        MyLog.i(TAG, "Creating FaceAuthService..");
        // A null listener is allowed here as off ARM: the result is then only logged.
        licenseService.activate(new LicenseConfig.LicenseConfigBuilder().setProductKey(productKey).setServerUrl(serverUrl).build(),
                new ActivationCallback() {
                    @Override
                    public void onFailure(LicenseConfigException exception) {
                        MyLog.i(TAG, "Configuring licenses failure, "+exception.getMessage());
                        // Failure clears the flag, so an earlier success no longer counts after a
                        // failed reactivation.
                        initialized = false;
                        if (licenseConfigurationListener != null)
                            licenseConfigurationListener.onLicenseConfigurationFailure(exception);
                    }

                    @Override
                    public void onSuccess() {
                        MyLog.i(TAG, "Configuring license success ");
                        initialized = true;
                        if (licenseConfigurationListener != null)
                            licenseConfigurationListener.onLicenseConfigurationSuccess();
                    }

                });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void removeLicense(Context context) {
        if (context == null) return;

        // The file lives under getFilesDir. File.delete just returns false, and that result is
        // ignored, so calling this when no license file exists has no effect.
        final String basedir = context.getFilesDir().getAbsolutePath();
        final File lic = new File(basedir + "/idv_eziosdk.ems.lic");
        lic.delete();
    }
}
