/*
 * Holds five text descriptions of a camera; the constructor fills them from the private decode
 * routine, which runs its input through KeyedDecoder with decodeKey and then mixes the characters
 * again.
 */
package com.galtador.idv.sdk.doc.jna;

import com.strings.cipher.KeyedDecoder;

public class CameraInfo {
    public String focusMode;
    public String resolution;
    public String hardwareLevel;
    public String availableResolutions;
    public String previewResolution;
    private static int branchSeed = 0;
    private static int branchState = 1;
    /**
     * decodeKey feeds both KeyedDecoder and the mixing step inside decode, so changing it changes
     * every string decode returns.
     */
    private static long decodeKey = 2346117695292940202L;

    public CameraInfo() {
        // All five fields begin as the same interned instance until one is reassigned.
        String value = decode("").intern();
        this.focusMode = value;
        this.resolution = value;
        this.hardwareLevel = value;
        this.availableResolutions = value;
        this.previewResolution = value;
    }

    // Decodes an obfuscated string constant
    private static String decode(String s) {
        Object source = s;
        if ((s != null ? 11 : 78) != 78) {
            int branch = branchSeed + 47;
            branchState = branch % 128;
            if (branch % 2 == 0) {}
            source = s.toCharArray();
        }
        char[] chars = (char[]) source;
        char[] decoded = KeyedDecoder.decode(decodeKey, chars);
        int index = 4;
        while ((index < decoded.length ? 0 : 1) != 1) {
            int branch = branchSeed + 71;
            branchState = branch % 128;
            if (branch % 2 == 0) {
                decoded[index] = (char) (int) ((decoded[index] ^ decoded[index << 3]) * (index * 5 % decodeKey));
                index += 32;
                continue;
            }
            // Each character from index 4 on is XORed with one of the first four, picked by index
            // % 4, and with (index - 4) * decodeKey, then cut to 16 bits by the char cast; at
            // index 4 that second term is zero.
            decoded[index] = (char) (int) (decoded[index] ^ decoded[index % 4] ^ (index - 4) * decodeKey);
            index++;
        }
        // The first four decoded characters only feed the mixing and are dropped, so fewer than
        // four gives a negative count and the String constructor throws.
        return new String(decoded, 4, decoded.length - 4);
    }
}
