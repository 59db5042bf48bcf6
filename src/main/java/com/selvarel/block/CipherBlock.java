/*
 * Decrypts a two-char block in place over sixteen rounds keyed by four chars, with a running sum
 * that shrinks each round.
 */
package com.selvarel.block;

public final class CipherBlock {
    // Sixteen TEA-style decryption rounds over the two chars of the block.
    public static void decryptBlock(char[] block, char key0, char key1, char key2, char key3) {
        // Every result is cast back to char, so sums and differences wrap modulo 65536.
        char sum = 58224;
        for (int i = 0; i < 16; i++) {
            block[1] = (char) (block[1] - (((block[0] + sum) ^ ((block[0] << 4) + key2)) ^ ((block[0] >>> 5) + key3)));
            char mix = (char) (((block[1] + sum) ^ ((block[1] << 4) + key0)) ^ ((block[1] >>> 5) + key1));
            char left = block[0];
            block[0] = (char) (left - mix);
            sum = (char) (sum - 40503);
        }
    }
}
