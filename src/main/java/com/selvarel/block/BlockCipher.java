/*
 * Transforms one 64-bit block in place as a Feistel network. The block is held as four chars and
 * the round function comes from the table lookup in sbox. processBlock temporarily reverses the
 * caller's key array when decrypting, then writes the output halves back into data and also
 * returns them.
 */
package com.selvarel.block;

public final class BlockCipher {
    // Feistel network over a 64-bit block stored in four chars; the key schedule is reversed for decryption.
    public static int[] processBlock(char[] data, int[] key, boolean encrypt) {
        // The block is packed high char first: chars 0-1 form the first 32-bit half and chars 2-3
        // form the second.
        int TR = (data[1]) + (data[0] << 16);
        int L = (data[3]) + (data[2] << 16);

        if (!encrypt) {
            // The reversal mutates the caller's array, and it is undone below. key must hold at
            // least 18 entries because indices 0 to 17 are read.
            reverse(key);
        }
        for (int i = 0; i < 16; i++) {
            int T = TR ^ key[i];
            TR = sbox(T) ^ L;
            L = T;
        }
        // After the sixteen rounds, key[16] and key[17] whiten the two halves, and the halves are
        // swapped when written out.
        int T = TR ^ key[16];
        TR = L ^ key[17];

        data[0] = (char)(TR >>> 16);
        data[1] = (char)(TR & 0xFFFF);
        data[2] = (char)(T >>> 16);
        data[3] = (char)(T & 0xFFFF);
        if (!encrypt) {
            reverse(key);
        }
        return new int[] {TR, T};
    }

    public static void reverse(int[] arr) {
        for (int i = 0; i < arr.length / 2; i++) {
            int tmp = arr[i];
            arr[i] = arr[arr.length - i - 1];
            arr[arr.length - i - 1] = tmp;
        }
    }

    /**
     * Splits word into four bytes, high byte first, and combines the four table lookups as ((s0 +
     * s1) ^ s2) + s3 with int overflow wrapping.
     */
    public static int sbox(int word) {
        int[][] sbox = BlockCipherTables.INSTANCE.tables;
        return ((sbox[0][word >>> 24] + sbox[1][(word >>> 16) & 0xFF]) ^
                sbox[2][(word >>> 8) & 0xFF]) + sbox[3][word & 0xFF];
    }
}
