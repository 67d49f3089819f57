/*
 * Decrypts strings on demand from a nine-entry table built at class load. The static block derives
 * a DES key from a SeedFactory seed, walks two packed strings chunk by chunk and decrypts each
 * chunk into strings, leaving a second layer of ciphertext. decode turns a public index into a
 * slot constant and key mask, and lookup combines these with the seed to pick the slot and a
 * per-entry DES key, decrypting once and caching the plaintext. Each thread reuses its own cipher
 * objects through threadCiphers.
 */
package com.app.crypto.text;

import com.app.runtime.keys.seed.SeedFactory;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecoderTwo {

	private static final long seed;

	/**
	 * Keyed by thread id; each value is an Object array of Cipher, SecretKeyFactory and zero IV.
	 */
	private static final Map threadCiphers = new HashMap(13);
	private static final String[] strings;
	/**
	 * Plaintext per slot, written on the first lookup of that slot and returned unchanged
	 * afterwards.
	 */
	private static final String[] cache;

	static {
		seed = SeedFactory.create(-8261294622872775878L, -206596861037883727L, null).derive(127373675915338L);

		final long key = seed ^ 0x14002ebf28d9L;
		try {
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			final byte[] bytes = new byte[8];
			bytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				bytes[i] = (byte) (key << (8 * i) >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
			strings = new String[9];
			int c = 0;
			// each chunk is followed by the length of the next one
			final String firstChunks = "";
			int len = firstChunks.length();
			// With the first length of 16, chars 0 to 15 form the first chunk, char 16 holds the
			// next length n, and the next chunk covers 17 to 16+n; the loop stops once r reaches
			// or passes the end.
			int r = -1;
			char chunkLength = 16;
			do {
				r++;
				strings[c++] = decodeUtf8(cipher.doFinal(firstChunks.substring(r, r + chunkLength).getBytes("ISO-8859-1"))).intern();
				r += chunkLength;
				if (r >= len)
					break;
				chunkLength = firstChunks.charAt(r);
			} while (true);

			// reuse variables
			final String secondChunks = "";
			len = secondChunks.length();
			r = -1;
			// The second string starts with a fixed length of 32, and c is not reset, so its
			// entries fill the slots after the first string's.
			chunkLength = 32;
			do {
				r++;
				strings[c++] = decodeUtf8(cipher.doFinal(secondChunks.substring(r, r + chunkLength).getBytes("ISO-8859-1"))).intern();
				r += chunkLength;
				if (r >= len)
					break;
				chunkLength = secondChunks.charAt(r);
			} while (true);

			cache = new String[9];
		} catch (final Throwable t) {
			throw rethrow(t);
		}
	}

	private static IllegalArgumentException passThrough(final IllegalArgumentException e) {
		return e;
	}

	private static String lookup(final int index, long key) {

		key ^= seed; // integrate seed

		try {
			// Slot is index ^ (low 15 key bits) ^ 25002; anything outside 0 to 8 raises
			// ArrayIndexOutOfBoundsException, rethrown unchanged below.
			final int h = index ^ (int) (key & 32767L) ^ 25002;
			if (cache[h] == null) {
				Object ciphers[] = null;
				try {
					long threadId = Thread.currentThread().getId();
					// Each thread gets its own cipher set because a Cipher keeps state from init
					// through doFinal.
					ciphers = (Object[]) threadCiphers.get(threadId);
					if (ciphers == null) {
						ciphers = new Object[3];
						ciphers[0] = Cipher.getInstance("DES/CBC/PKCS5Padding");
						ciphers[1] = SecretKeyFactory.getInstance("DES");
						ciphers[2] = new IvParameterSpec(new byte[8]);
						threadCiphers.put(threadId, ciphers);
					}
				} catch (final Exception e) {
					throw new RuntimeException("", e);
				}

				final byte[] bytes = new byte[8];

				bytes[0] = (byte) (key >>> 56);
				for (int i = 1; i < 8; i++) {
					bytes[i] = (byte) (key << (8 * i) >>> 56);
				}

				final DESKeySpec spec = new DESKeySpec(bytes);
				final SecretKey secret = ((SecretKeyFactory) ciphers[1]).generateSecret(spec);
				((Cipher) ciphers[0]).init(Cipher.DECRYPT_MODE, secret, (IvParameterSpec) ciphers[2]);

				final byte[] data = strings[h].getBytes("ISO-8859-1");
				cache[h] = decodeUtf8(((Cipher) ciphers[0]).doFinal(data));
			}

			return cache[h];
		} catch (final Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Example: index 2 calls lookup(27191, key ^ 0x33343456e9c6550dL), which XORs in the seed and
	 * uses slot 27191 ^ (low 15 key bits) ^ 25002; other indexes throw with a decrypted prefix
	 * plus the index.
	 */
	public static String decode(final long key, final int index) {

		try {
			switch (index) {
				case 6:
					return lookup(9612, key ^ 0x679968a2f6771ab1L);
				case 0:
					return lookup(4885, key ^ 0x4b956f960ee82c29L);
				case 1:
					return lookup(4860, key ^ 0x32ed659cbd16adceL);
				case 2:
					return lookup(27191, key ^ 0x33343456e9c6550dL);
				case 3:
					return lookup(27900, key ^ 0x757c569ddc2653c2L);
				case 5:
					return lookup(14748, key ^ 0x14072d681ea86a3L);
				case 4:
					return lookup(19521, key ^ 0x606e6a4ef2ccf37aL);
				case 7:
					return lookup(18652, key ^ 0x20cb2ab06b9c77e5L);
				default:
					throw new IllegalArgumentException(lookup(31631, key ^ 0x2f73fd6facd244b7L) + index);
			}
		} catch (final IllegalArgumentException e) {
			throw passThrough(e);
		}
	}

	private static String decodeUtf8(final byte[] data) {
		int count = 0;
		int length = data.length;
		final char[] array = new char[length];
		for (int i = 0; i < length; ++i) {
			int value;
			if ((value = (0xFF & data[i])) < 192) {
				array[count++] = (char) value;
			} else if (value < 224) {
				array[count++] = (char) ((value & 0x1F) << 6 | (data[++i] & 0x3F));
			} else if (i < length - 2) {
				array[count++] = (char) ((value & 0xF) << 12 | (data[++i] & 0x3F) << 6 | (data[++i] & 0x3F));
			}
		}
		return new String(array, 0, count);
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
