/*
 * Converts a throwable into a message string by delegating to ErrorMessages.describe.
 */
package com.welrotec.ekyc;

import com.welrotec.ekyc.face_capture.internal.ErrorMessages;

public class Utils {

    static public String getMessage(Throwable exception) {
        return ErrorMessages.describe(exception);
    }
}
