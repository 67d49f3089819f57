/*
 * Decrypts a fixed expected value with DES when the class loads, using a key derived from a shared
 * seed. verify packs three arguments into a 64-bit key, obtains a string through decryptString and
 * compares its ValueDigest digest with that value. decryptString resolves a Method through
 * ReflectionBridge and invokes it with a PropertyLookupAction that reads this thread's
 * contextHolder.
 */
package com.jetbrains.strings.decode;

import com.app.runtime.keys.seed.SeedFactory;
import com.runtime.strings.keys.lookup.ReflectionBridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessControlException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecoder {

    /**
     * Computed once at class load and mixed into both the DES key and every decryptString key.
     */
    private static final long seed = SeedFactory.create(-145094769651217539L, 6693957985015600888L, null)
            .derive(180773965777900L);
    private static final String expectedValue;

    static {
        try {
            final long keySeed = seed ^ 0x1f02c58d325bL;
            final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            final byte[] value = new byte[8];

            value[0] = (byte)(keySeed >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by 8i and then right by 56 keeps byte i counted from the top, so
                // value[7] is the lowest byte of keySeed.
                value[i] = (byte)(keySeed << i * 8 >>> 56);
            }

            final SecretKey key = keyFactory.generateSecret(new DESKeySpec(value));
            final IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);

            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

            expectedValue = decodeUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();
        }
        catch (Throwable t) {
            // Lets checked crypto exceptions leave the initializer undeclared, failing class
            // initialization.
            throw rethrow(t);
        }
    }

    static final ThreadLocal contextHolder = new ThreadLocal();

    public static boolean verify(final int keyHigh, final char keyMiddle, final String propertyName, final int keyLow) throws Throwable {
        // keyHigh fills bits 63-32, keyMiddle bits 31-16 and keyLow's low 16 bits 15-0, e.g. 1, 2,
        // 3 gives 0x0000000100020003.
        long value = ((long)keyHigh << 32) | (((long)keyMiddle << 48) >>> 32) | (((long)keyLow << 48) >>> 48);
        // The seed is XORed again in decryptString, so it cancels and n there is the packed value
        // XOR 0x1827cd47db8c.
        value = value ^ seed;
        value = value ^ 0x1827cd47db8cL;

        try {
            final String string = decryptString(value, propertyName);

            if (string == null) {
                return false;
            }

            return expectedValue.equals(ValueDigest.digest(string));
        }
        catch (AccessControlException exc) {
            return false;
        }
    }

    public static String decryptString(final long key, final String propertyName) throws Throwable {
        final long n = seed ^ key;
        final PropertyLookupAction propertyLookupAction = new PropertyLookupAction(propertyName);

        final Object[] args = ReflectionBridge.wrapArgs(propertyLookupAction);
        final Method method = ReflectionBridge.resolveMethod(8730305262346772634L, n);

        try {
            return (String)method.invoke(null, args);
        }
        catch (InvocationTargetException ex) {
            // Rethrows the invoked method's own exception instead of the reflection wrapper.
            throw ex.getTargetException();
        }
    }

    // Decodes 1- to 3-byte UTF-8 sequences; an incomplete trailing 3-byte sequence is skipped.
    private static String decodeUtf8(final byte[] array) {
        final char[] res = new char[array.length];
        int pos = 0;
        for (int i = 0; i < array.length; i++) {
            final int bt = 0xFF & array[i];
            if (bt < 192) {
                res[pos++] = (char)bt;
            }
            else if (bt < 224) {
                // Two-byte form, e.g. 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                res[pos++] = (char)((bt & 0x1F) << 6 | (array[++i] & 0x3F));
            }
            else if (i < array.length - 2) {
                res[pos++] = (char)((bt & 0x0F) << 12 | (array[++i] & 0x3F) << 6 | (array[++i] & 0x3F));
            }
        }
        return new String(res, 0, pos);
    }

    // Rethrows any throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The unchecked cast lets any throwable pass, and the RuntimeException return type allows
        // callers to write throw rethrow(t).
        throw (T) thrown;
    }
}
