/*
 * Serves strings from a table that is decrypted in two stages. At class load a seed-derived DES
 * key splits two length-prefixed packed strings into chunks and decrypts each into strings, whose
 * entries are still ciphertext. decode maps a public index to a fixed slot constant and XOR mask,
 * and lookup mixes in the seed to get both the slot and a second DES key, decrypts that entry once
 * and keeps it in cache. Cipher objects are created per thread and kept in threadCiphers.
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

public class StringDecoderOne {

	private static final long seed;

	/**
	 * Maps a thread id to an array holding that thread's Cipher, SecretKeyFactory and zero IV, in
	 * that order.
	 */
	private static final Map threadCiphers = new HashMap(13);
	private static final String[] strings;
	/**
	 * Filled lazily by lookup; a null slot means its entry has not been decrypted yet.
	 */
	private static final String[] cache;

	static {
		seed = SeedFactory.create(-2061954656682737391L, -5159226298757252056L, null).derive(44963775484493L);

		final long key = seed ^ 0x22b738b966a3L;
		try {
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			final byte[] bytes = new byte[8];
			bytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				bytes[i] = (byte) (key << (8 * i) >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
			strings = new String[10];
			int c = 0;
			// each chunk is followed by the length of the next one
			final String firstChunks = "";
			int len = firstChunks.length();
			// r starts at -1 so the first increment lands on 0, and later increments skip the
			// length char just read; with a first length of 40, chars 0 to 39 form one chunk, char
			// 40 gives the next length n, and that chunk spans 41 to 40+n.
			int r = -1;
			char chunkLength = 40;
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
			// The second packed string has its own fixed first length, and c carries on so its
			// entries follow those of the first string.
			chunkLength = 16;
			do {
				r++;
				strings[c++] = decodeUtf8(cipher.doFinal(secondChunks.substring(r, r + chunkLength).getBytes("ISO-8859-1"))).intern();
				r += chunkLength;
				if (r >= len)
					break;
				chunkLength = secondChunks.charAt(r);
			} while (true);

			cache = new String[10];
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
			// The slot depends on the key as well as the index; a result outside 0 to 9 throws
			// ArrayIndexOutOfBoundsException, which the outer catch rethrows.
			final int h = index ^ (int) (key & 32767L) ^ 17239;
			if (cache[h] == null) {
				Object ciphers[] = null;
				try {
					// A Cipher holds state between init and doFinal, so each thread gets its own
					// set instead of sharing one.
					long threadId = Thread.currentThread().getId();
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
	 * Example: index 4 calls lookup(4552, key ^ 0x641c657d30ae3609L), where the seed is mixed into
	 * that key and the slot becomes 4552 ^ (low 15 key bits) ^ 17239; an unlisted index throws
	 * with a decrypted message prefix followed by the index.
	 */
	public static String decode(final long key, final int index) {

		try {
			switch (index) {
				case 9:
					return lookup(15115, key ^ 0x45c802b137fa9cc0L);
				case 1:
					return lookup(16051, key ^ 0x192e564872659973L);
				case 4:
					return lookup(4552, key ^ 0x641c657d30ae3609L);
				case 7:
					return lookup(21406, key ^ 0x74d5d5525c66f450L);
				case 5:
					return lookup(32102, key ^ 0x23a3901a4fe3daaaL);
				case 11:
					return lookup(20165, key ^ 0x409b0b9f9eece90fL);
				case 6:
					return lookup(13238, key ^ 0x6440b829b48f947bL);
				case 8:
					return lookup(19774, key ^ 0x96262a074e76af1L);
				case 10:
					return lookup(15323, key ^ 0x507c02693cef9c12L);
				default:
					throw new IllegalArgumentException(lookup(6634, key ^ 0x58d67be51093be22L) + index);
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
