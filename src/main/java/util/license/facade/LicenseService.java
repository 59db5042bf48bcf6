package util.license.facade;

import java.util.Arrays;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

import util.license.activation.LicenseActivator;
import util.license.config.ActivationCallback;
import util.license.config.LicenseConfig;
import util.license.crypto.HmacAlgorithm;

/**
 * License activation service
 *
 * Use the static factory method {@link #create()}.
 */
public final class LicenseService {

    /**
     * Derive a key from password and salt using PBKDF2
     */
    public static byte[] deriveKey(HmacAlgorithm hash, byte[] passphrase, byte[] salt) {
        // The output is always 64 bytes. Only the hash, passphrase and salt vary between calls.
        final int keysize = 64; // 512 bits
        final int iterationCount = 1000;

        byte[] generatedKey = new byte[keysize];

        final int hLen = hash.getLength();

        // The count "l" of hash blocks needed to get "keysize" output bytes
        // The last block may be partial (its length is "r")
        int l = ((keysize % hLen == 0) ? (keysize / hLen) : ((keysize / hLen) + 1));
        // Worked example: SHA-256 (32 bytes) gives l = 2 and r = 32. SHA-1 (20 bytes) gives l = 4
        // and r = 64 - 3*20 = 4.
        int r = keysize - ((l - 1) * hLen);

        // position to insert
        int pos;
        byte[] blockOutputBytes = new byte[hLen];

        // Block index in octets will be written here
        byte[] int_as_bytes = { (byte) 0, (byte) 0, (byte) 0, (byte) 0 };

        // Intermediate HMAC
        byte[] tempBytes;

        pos = 0;

        // 1,2,3...,l-1,l
        for ( int i = 1 ; i <= l ; i++ )
        {
            // Only the low byte of the block index is written (int_as_bytes[3]), so indexes above
            // 255 cannot be encoded. 64 bytes needs at most 4 blocks.
            if ( i > 0xff )
                throw new IllegalArgumentException("Invalid key length");

            Arrays.fill(blockOutputBytes, (byte)0);

            int_as_bytes[3] = (byte)i;

            byte[] BytesToGenerate = new byte[salt.length + int_as_bytes.length];
            System.arraycopy(salt, 0, BytesToGenerate, 0, salt.length);
            System.arraycopy(int_as_bytes, 0, BytesToGenerate, salt.length, int_as_bytes.length);

            tempBytes = BytesToGenerate;

            //
            // First round: U[1] = PRF(Key, (Salt + (byte[])i)),
            // each further round hashes the previous output
            //
            for ( int j = 0 ; j < iterationCount ; j++ )
            {
                Digest digest;
                // The digest is picked by its algorithm string and a fresh HMac is built every
                // round. A name outside the three listed throws IllegalArgumentException.
                String algo = hash.getAlgo();
                if ( algo.equals("SHA-1") )
                    digest = new SHA1Digest();
                else if ( algo.equals("SHA-256") )
                    digest = new SHA256Digest();
                else if ( algo.equals("SHA-512") )
                    digest = new SHA512Digest();
                else
                    throw new IllegalArgumentException("Invalid Hash algorithm");

                HMac mac = new HMac(digest);
                mac.init(new KeyParameter(passphrase));
                mac.update(tempBytes, 0, tempBytes.length);
                // Each round's HMAC output becomes the next round's input, always keyed with the
                // same passphrase.
                tempBytes = new byte[digest.getDigestSize()];
                mac.doFinal(tempBytes, 0);

                //
                // XOR each round's output into the block result
                //
                if ( j == 0 )
                {
                    System.arraycopy(tempBytes, 0, blockOutputBytes, 0, tempBytes.length);
                }
                else
                {
                    xorInto(blockOutputBytes, tempBytes);
                }
            }

            // Wipe out temps
            Arrays.fill(tempBytes, (byte)0);
            Arrays.fill(int_as_bytes, (byte)0);
            Arrays.fill(BytesToGenerate, (byte)0);

            // Full blocks are copied whole, the last block only up to "r" bytes
            if ( i != l )
            {
                // hash.getLength() must equal the digest size, or this copy and the XOR would not
                // line up with the HMAC output.
                System.arraycopy(blockOutputBytes, 0, generatedKey, pos, hash.getLength());
                pos += hash.getLength();
            }
            else
            {
                System.arraycopy(blockOutputBytes, 0, generatedKey, pos, r);
                pos += r;
            }

            Arrays.fill(blockOutputBytes, (byte)0);
        }

        return generatedKey;
    }

    /**
     * Loops over outp's length, so other must be at least as long. Here both hold hLen bytes.
     */
    private static void xorInto(byte[] outp, byte[] other)
    {
        for (int i = 0 ; i < outp.length ; i++)
        {
            outp[i] ^= other[i];
        }
    }

    /**
     * Create an instance backed by a new {@link LicenseActivator}
     * @see LicenseActivator
     */
    public static LicenseService create() {
        return new LicenseService();
    }

    private LicenseActivator activator = null;

    /**
     * Each instance gets its own activator. The native init inside LicenseActivator runs only
     * until one construction succeeds in the process.
     */
    private LicenseService() {
        activator = new LicenseActivator();
    }

    /**
     * Starts a license activation AsyncTask for request sent to licensing server
     * @param config license configuration (product key, server url)
     * @param callback async validation result: onSuccess/onFailure
     * @see ActivationCallback
     */
    public final void activate(LicenseConfig config, ActivationCallback callback) {
        activator.activate(config, callback);
    }
}
