/*
 * Runs a Feistel transform over two int halves with a caller-chosen round count and four
 * byte-indexed tables. The whitened, swapped halves are stored in res rather than returned.
 */
package com.selvarel.block;

public final class FeistelRounds {
    public static void crypt(int l, int r, boolean encrypt, int rounds, int[] keys, int[][] sBlocks, int[] res) {
        // When encrypt is false, keys is reversed in place for the rounds and restored afterwards.
        if (!encrypt) {
            reverse(keys);
        }
        for (int i = 0; i < rounds; i++) {
            int tmp = l ^ keys[i];
            int calcR = sBlocks[0][tmp >>> 24] + sBlocks[1][(tmp >>> 16) & 0xFF];
            l = r ^ ((calcR ^ sBlocks[2][(tmp >>> 8) & 0xFF]) + sBlocks[3][tmp & 0xFF]);
            r = tmp;
        }
        // The rounds read keys[0] to keys[rounds - 1], and the last two entries whiten the output.
        // With 16 rounds, keys therefore needs at least 18 entries.
        int outL = l ^ keys[keys.length - 2];
        int outR = r ^ keys[keys.length - 1];
        if (!encrypt) {
            reverse(keys);
        }
        // The halves are swapped on output, and res must hold at least two elements.
        res[0] = outR;
        res[1] = outL;
    }

    private static void reverse(int[] arr) {
        for (int i = 0; i < arr.length / 2; i++) {
            int tmp = arr[i];
            arr[i] = arr[arr.length - i - 1];
            arr[arr.length - i - 1] = tmp;
        }
    }
}
