/*
 * Declares one method that returns the byte block for a long index and may throw IOException.
 */
package com.jetbrains.strings.decode;

import java.io.IOException;

public interface BlockReader {
    byte[] readBlock(final long n) throws IOException;
}
