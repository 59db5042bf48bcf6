/*
 * Pins the text Utils.getMessage builds for each error type: face capture errors with name and
 * code, face engine errors with code, licence errors, other throwables as simple class name with
 * any message, and a fixed text for null.
 */
package com.welrotec.ekyc;

import static org.junit.Assert.assertEquals;

import com.pelnenor.face.verification.client.NException;
import com.welrotec.ekyc.face_capture.FaceCaptureKYCException;

import org.junit.Test;

import util.license.error.LicenseConfigException;

public class UtilsTest {

    @Test
    public void getMessageGivesReadableTextForEachKindOfError() {
        assertEquals("Face capture error FaceCaptureError_Canceled (3): stopped",
                Utils.getMessage(new FaceCaptureKYCException("stopped", 3)));
        assertEquals("Face engine error -3: no such camera", Utils.getMessage(new NException("no such camera", -3)));
        // The licence message is formatted from its pattern and arguments, so bad key %d with 7
        // reads bad key 7.
        assertEquals("License error: bad key 7", Utils.getMessage(new LicenseConfigException("bad key %d", 7)));
        assertEquals("IllegalStateException: boom", Utils.getMessage(new IllegalStateException("boom")));
        assertEquals("OutOfMemoryError", Utils.getMessage(new OutOfMemoryError()));
        assertEquals("Unknown error", Utils.getMessage(null));
    }
}
