/*
 * Checks the order in which decryptString looks up a value (thread map, then system property, then
 * null) and that verify stays false.
 */
package com.jetbrains.strings.decode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StringDecoderTest {

    private static final String NAME = "string.decoder.test";

    @AfterEach
    void cleanUp() {
        System.clearProperty(NAME);
        // Removing the thread map stops a value from reaching later tests that run on the same
        // thread.
        StringDecoder.contextHolder.remove();
    }

    @Test
    void decryptStringReadsThreadMapElseSystemProperty() throws Throwable {
        // With neither source set, the lookup returns null.
        assertNull(StringDecoder.decryptString(1L, NAME));

        System.setProperty(NAME, "from system");
        assertEquals("from system", StringDecoder.decryptString(1L, NAME));

        StringDecoder.contextHolder.set(Collections.singletonMap(NAME, "from thread"));
        // The thread map entry wins over the system property that is still set.
        assertEquals("from thread", StringDecoder.decryptString(1L, NAME));
    }

    @Test
    void verifyFailsWithoutTheHiddenExpectedValue() throws Throwable {
        // verify returns false both with and without the property.
        assertFalse(StringDecoder.verify(1, 'a', NAME, 2));

        System.setProperty(NAME, "any value");
        assertFalse(StringDecoder.verify(1, 'a', NAME, 2));
    }
}
