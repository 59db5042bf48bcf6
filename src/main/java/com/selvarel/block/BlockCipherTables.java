/*
 * Placeholder for the hidden key tables that BlockCipher.sbox reads. The tables are not part of this
 * code base, so all four are empty (zero-filled).
 */
package com.selvarel.block;

public enum BlockCipherTables {
    INSTANCE;

    public final int[][] tables = new int[4][256];
}
