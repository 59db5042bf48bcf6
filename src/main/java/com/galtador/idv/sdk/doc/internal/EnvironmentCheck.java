/*
 * Gates SDK use on three tests in a fixed order: a system property's value, the device API level,
 * and one runtime permission queried through the host context. check stops at the first failing
 * test, so later tests are not run. Every constant it compares is produced by dec, which rebuilds
 * each string from an encoded char sequence and the class's decodeKey.
 */
package com.galtador.idv.sdk.doc.internal;

import android.content.pm.PackageManager;
import android.os.Build;

import com.galtador.idv.sdk.doc.internal.util.TextureHolder;

import java.util.Objects;

public final class EnvironmentCheck {
    // Control-flow state counters.
    private static int flowIndex = 0;
    private static int flowSeed = 1;
    /**
     * Mixed into every char dec produces; the char cast keeps only the low 16 bits of the result.
     */
    private static long decodeKey = -8233903005144688106L;
    /**
     * Used only for the permission query in check.
     */
    private TextureHolder<?> sdkContext;

    public EnvironmentCheck(TextureHolder<?> sdkContext) {
        // A null context fails here with NullPointerException, so check never runs on a null
        // sdkContext.
        Objects.requireNonNull(sdkContext, dec("").intern());
        this.sdkContext = sdkContext;
    }

    // Returns 0 when all environment checks pass, a non-zero code otherwise.
    public final int check() {
        // The property value is lower-cased inside checkProperty, so a null value throws there
        // whenever that comparison is reached.
        boolean propertyOk = checkProperty(System.getProperty(dec("").intern()));
        // result starts at 3 and stays 3 when a failing branch's parity test skips its assignment,
        // so a failed API-level or permission check returns 2 or 3; a property failure always
        // returns 1.
        int result = 3;
        if (!propertyOk) {
            int next = flowSeed + 101;
            flowIndex = next % 128;
            if (next % 2 != 0) {
            }
            result = 1;
        } else if (!checkSdk(Build.VERSION.SDK_INT)) {
            int next = flowIndex + 103;
            flowSeed = next % 128;
            if ((next % 2 == 0 ? 77 : 53) != 77) {
                result = 2;
            }
        } else if (!hasPermission(this.sdkContext)) {
            int next = flowSeed + 103;
            flowIndex = next % 128;
            if ((next % 2 == 0 ? 0 : 1) != 0) {
                result = 2;
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * The property is examined only when two decoded constants are equal. It then fails unless its
     * lower-cased value equals one decoded string or starts with another; when the constants
     * differ, the method returns true without reading the property.
     */
    private static boolean checkProperty(String property) {
        int next = flowSeed + 81;
        flowIndex = next % 128;
        if (next % 2 != 0) {
        }
        if ((Objects.equals(dec("").intern(), dec("").intern()) ? 0 : 1) != 1) {
            int inner = flowSeed + 85;
            flowIndex = inner % 128;
            if (inner % 2 != 0) {
            }
            if ((!property.toLowerCase().equals(dec("").intern()) ? 7 : 65) != 65
                    && (property.toLowerCase().startsWith(dec("").intern()) ? 1 : 0) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parity of flowIndex+15 picks the threshold: even requires sdkInt of at least 46, odd
     * requires at least LOLLIPOP (21). For example, with flowIndex 0, 15 is odd, so API 21 passes.
     */
    private static boolean checkSdk(int sdkInt) {
        int next = flowIndex + 15;
        int seed = next % 128;
        flowSeed = seed;
        if (next % 2 == 0 ? sdkInt < 46 : (sdkInt >= Build.VERSION_CODES.LOLLIPOP ? 0 : 1) != 0) {
            seed += 29;
            flowIndex = seed % 128;
            if ((seed % 2 != 0 ? 0 : 1) != 1) {
                try {
                    ((EnvironmentCheck) null).baseHashCode();
                    return false;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Both parity paths query the same decoded permission through sdkContext and fail unless it
     * equals PERMISSION_GRANTED.
     */
    private static boolean hasPermission(TextureHolder<?> sdkContext) {
        int next = flowSeed + 13;
        flowIndex = next % 128;
        if (next % 2 != 0) {
            int permission = sdkContext.checkPermission(dec("").intern());
            int marker;
            try {
                ((EnvironmentCheck) null).baseHashCode();
                marker = permission == PackageManager.PERMISSION_GRANTED ? 16 : 68;
            } catch (Throwable e) {
                throw e;
            }
            if (marker != 16) {
                return false;
            }
        } else if (sdkContext.checkPermission(dec("").intern()) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        int seed = flowSeed;
        int step = seed + 113;
        flowIndex = step % 128;
        if (step % 2 != 0) {
        }
        seed += 15;
        flowIndex = seed % 128;
        if ((seed % 2 != 0 ? 1 : 0) != 1) {
            return true;
        }
        try {
            ((EnvironmentCheck) null).baseHashCode();
            return true;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Decodes an obfuscated string constant.
    private static String dec(String str) {
        Object source = str;
        int next = flowIndex + 121;
        flowSeed = next % 128;
        int parity = next % 2;
        int index = 1;
        convert: {
            if (parity == 0) {
                try {
                    ((EnvironmentCheck) null).baseHashCode();
                } catch (Throwable e) {
                    throw e;
                }
                if (str == null) {
                    break convert;
                }
            } else if ((str != null ? 0 : 1) != 0) {
                break convert;
            }
            source = str.toCharArray();
            int after = flowIndex + 37;
            flowSeed = after % 128;
            int afterParity = after % 2;
        }
        char[] chars = (char[]) source;
        // The first char is a per-string seed and is never output, so the result is one char
        // shorter than the input, and an empty input fails here.
        char seed = chars[0];
        char[] decoded = new char[chars.length - 1];
        while (index < chars.length) {
            int step = flowIndex + 91;
            flowSeed = step % 128;
            if ((step % 2 == 0 ? 7 : 70) != 7) {
                // Output char i-1 is chars[i] ^ (i*seed) ^ decodeKey, cut to 16 bits; for example,
                // i=1 uses seed itself.
                decoded[index - 1] = (char) (int) (chars[index] ^ index * seed ^ decodeKey);
                index++;
                continue;
            }
            decoded[index + 0] = (char) (int) ((chars[index] ^ index >> seed) * decodeKey);
            index += 117;
        }
        return new String(decoded);
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
