/*
 * Integer helpers for division, remainder, row-major indexing and a backward step that wraps
 * within a cyclic range.
 */
package com.selvarel.block;

public final class ArithmeticUtils {
    public static int divide(int dividend, int divisor) {
        return dividend / divisor;
    }

    public static int remainder(int dividend, int divisor) {
        return dividend % divisor;
    }

    public static int linearIndex(int row, int column, int width) {
        return (row * width) + column;
    }

    /**
     * Adding length before subtracting keeps the result in range: index 0 with length 4 gives (0 +
     * 4 - 1) % 4 = 3, not -1.
     */
    public static int previousIndex(int index, int length) {
        return ((index + length) - 1) % length;
    }
}
