/*
 * Checks that EKycLicenseManager.removeLicense deletes the licence file kept in the activity's
 * files directory.
 */
package com.welrotec.ekyc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseRemovalTest {

    @Test
    public void removeLicenseDeletesTheLicenseFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File licence = new File(activity.getFilesDir(), "idv_eziosdk.ems.lic");
        // createNewFile returns true only if the file did not exist, so its absence afterwards
        // comes from removeLicense.
        assertTrue(licence.createNewFile());

        EKycLicenseManager.removeLicense(activity);

        assertFalse(licence.exists());
    }
}
