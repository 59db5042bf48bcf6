/*
 * Callback pair reporting whether license activation succeeded, or failed with an exception.
 */
package com.welrotec.ekyc;

public interface EKycLicenseConfigurationListener {
    void onLicenseConfigurationSuccess();
    void onLicenseConfigurationFailure(Exception exception);
}
