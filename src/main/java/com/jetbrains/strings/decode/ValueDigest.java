/*
 * Turns a string into its SHA-256 hash as 64 lower-case hex characters.
 */
package com.jetbrains.strings.decode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class ValueDigest {

    // Lower-case hex SHA-256 of the value's UTF-8 bytes.
    static String digest(final String value) throws NoSuchAlgorithmException {
        // A null value fails in getBytes before hashing starts.
        final byte[] hash = MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
        final StringBuilder hex = new StringBuilder(hash.length * 2);
        for (final byte b : hash) {
            // Masking with 0xFF keeps each byte in the range 0 to 255, so a byte of -1 prints as
            // ff.
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
