/*
 * Checks that rotateLeft moves high bits round to the low end.
 */
package com.jetbrains.strings.decode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BitUtilsTest {

    @Test
    void rotateLeftCarriesHighBitsRoundToLowBits() {
        // 0x80000001 rotated left by 4 gives 0x18.
        assertEquals(0x18, BitUtils.rotateLeft(0x80000001, 4));
    }
}
