/*
 * Rotates an int left through Integer.rotateLeft, so shifted-out bits wrap around.
 */
package com.jetbrains.strings.decode;

public class BitUtils {
    public static int rotateLeft(int n, int count) {
        return Integer.rotateLeft(n, count);
    }
}
