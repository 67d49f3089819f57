/*
 * Builds Date values for a year, month and day in a time zone whose id is decrypted once at class
 * load. The static block XORs a SeedFactory-derived seed with a constant, uses the result as an
 * 8-byte DES key with a zero IV, and turns the plaintext into the zone id through decodeUtf8;
 * makeDate then wraps a US-locale Calendar in that zone around buildDate.
 */
package com.app.crypto.text;

import com.app.runtime.keys.seed.SeedFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DateHelper {

	private static final long seed;
	private static final String timeZoneId;

	static {

		seed = SeedFactory.create(-3958859712191039735L, -4175769862620386555L, null).derive(114245265626375L);

		final long key = seed ^ 0x5131366db2f5L;

		try {
			final Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			final SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			final byte[] bytes = new byte[8];
			// Bytes run from the top down, so the array is the big-endian form of key:
			// 0x0102030405060708 gives bytes 01 to 08.
			bytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				bytes[i] = (byte) (key << (8 * i) >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));

			// ISO-8859-1 maps each char 0 to 255 to exactly one byte, recovering the raw
			// ciphertext from the string.
			timeZoneId = decodeUtf8(cipher.doFinal("".getBytes("ISO-8859-1"))).intern();

		} catch (final Throwable t) {
			throw rethrow(t);
		}
	}

	public static Date makeDate(final int year, final int month, final int day, final long key) {

		final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId), Locale.US);

		return buildDate(year, month, day, calendar);
	}

	public static Date buildDate(final int year, final int month, final int day, final Calendar calendar) {
		// clear() also resets the time of day, so the result is midnight in the calendar's zone;
		// month is zero-based as in Calendar.
		calendar.clear();
		calendar.set(year, month, day);
		return calendar.getTime();
	}

	private static String decodeUtf8(final byte[] data) {
		int count = 0;
		int length = data.length;
		final char[] array = new char[length];
		for (int i = 0; i < length; ++i) {
			int value;
			// Bytes under 192 map straight to a char; a lead byte of 192 to 223 joins the next
			// byte's low six bits, so 0xC3 0xA9 gives 0xE9.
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
