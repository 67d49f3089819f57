/*
 * Checks that makeDate gives midnight GMT whatever key is passed, and that buildDate gives
 * midnight in the zone of the calendar it is given.
 */
package com.app.crypto.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class DateHelperTest {

	@Test
	void makeDateGivesMidnightGmtWhateverTheKey() {
		assertEquals(Instant.parse("2026-12-16T00:00:00Z"), DateHelper.makeDate(2026, Calendar.DECEMBER, 16, 42L).toInstant());
	}

	@Test
	void buildDateClearsEarlierFieldsAndKeepsTheCalendarZone() {
		final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		// A non-zero time and millisecond are set first so that any value left over would show in
		// the result.
		calendar.set(1999, Calendar.MARCH, 3, 13, 45, 30);
		calendar.set(Calendar.MILLISECOND, 123);
		// Midnight on 16 December at UTC+9 is 15:00 UTC on 15 December.
		assertEquals(Instant.parse("2026-12-15T15:00:00Z"), DateHelper.buildDate(2026, Calendar.DECEMBER, 16, calendar).toInstant());
	}
}
