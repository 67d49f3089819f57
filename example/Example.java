/*
 * Calls each public helper once with fixed inputs and prints the results: a bit rotation, two
 * calendar dates and two property-based lookups.
 */
import com.app.crypto.text.DateHelper;
import com.jetbrains.strings.decode.BitUtils;
import com.jetbrains.strings.decode.StringDecoder;

import java.util.Calendar;
import java.util.TimeZone;

// Runs each job of the library once and prints its result.
public class Example {

    public static void main(final String[] args) throws Throwable {
        // Rotating 0x80000001 left by 4 moves the top bit to bit 3 and the low bit to bit 4, so
        // this prints 0x18.
        System.out.println("rotateLeft(0x80000001, 4) = 0x" + Integer.toHexString(BitUtils.rotateLeft(0x80000001, 4)));

        final Calendar tokyo = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        // Midnight on 16 December in Tokyo, which is UTC+9, is 15:00 UTC on 15 December.
        System.out.println("buildDate(2026, DECEMBER, 16, Tokyo) = " + DateHelper.buildDate(2026, Calendar.DECEMBER, 16, tokyo).toInstant());
        System.out.println("makeDate(2026, DECEMBER, 16, 42) = " + DateHelper.makeDate(2026, Calendar.DECEMBER, 16, 42L).toInstant());

        // The property must be set before decryptString runs, because the tests show it falls back
        // to the system property when no thread map is set.
        System.setProperty("example.name", "value");
        System.out.println("decryptString(0, \"example.name\") = " + StringDecoder.decryptString(0L, "example.name"));
        System.out.println("verify(1, 'a', \"example.name\", 2) = " + StringDecoder.verify(1, 'a', "example.name", 2));
    }
}
