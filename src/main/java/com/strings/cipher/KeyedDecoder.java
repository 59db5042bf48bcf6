/*
 * Placeholder for the hidden string decoder of the document SDK (CameraInfo, CaptureEngine).
 * Its key material is not part of this code base, so it decodes nothing: the input comes back unchanged.
 */
package com.strings.cipher;

public final class KeyedDecoder {
    public static char[] decode(long key, char[] input) {
        return input;
    }
}
