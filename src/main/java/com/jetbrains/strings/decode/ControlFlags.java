/*
 * Supplies the decoder package with a fixed mode that is always 1.
 */
package com.jetbrains.strings.decode;

final class ControlFlags {

    // Mode 1 looks the named property up; nothing sets another mode.
    static int current() {
        return 1;
    }
}
