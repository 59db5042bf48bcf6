/*
 * Pairs a digest name with its output length in bytes, which LicenseService.deriveKey uses to pick
 * the digest and size each block.
 */
package util.license.crypto;

public enum HmacAlgorithm {
    HMAC_SHA1("SHA-1", 20),
    HMAC_SHA256("SHA-256", 32);

    private final String algo;
    private final int length;

    HmacAlgorithm(String algo, int length) {
        this.algo = algo;
        this.length = length;
    }

    public final String getAlgo() {
        return algo;
    }

    public final int getLength() {
        return length;
    }
}
