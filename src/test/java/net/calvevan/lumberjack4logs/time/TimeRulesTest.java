/*
 * Checks time values finer than milliseconds. ExtendedTimeStampParser turns fraction digits past
 * the third into picos. TimeResolutionHelper counts how many extra digits DisplayedTimeStampFormat
 * shows. parseFloor and parseCeil turn the shown text back into the earliest and latest stamp it
 * can stand for. The resolution is static and only grows, so it is reset after each test.
 */
package net.calvevan.lumberjack4logs.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Locale;

import net.calvevan.lumberjack4logs.preferences.TimeResolutionHelper;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

import org.junit.After;
import org.junit.Test;

/**
 * The rules for digits below milliseconds: parsing them from log text, counting the digits to show, and parsing the
 * shown text back for the time filters.
 */
public class TimeRulesTest {

	@After
	public void resetResolution() {
		TimeResolutionHelper.resetTimeResolution();
	}

	@Test
	public void fractionDigitsBeyondMillisecondsBecomePicos() throws Exception {
		// The reference milliseconds come from SimpleDateFormat, in the same default time zone the
		// parser uses.
		long aMillis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").parse("2024-03-05 10:11:12,123").getTime();
		ExtendedTimeStampParser aParser = new ExtendedTimeStampParser("yyyy-MM-dd HH:mm:ss,SSS", Locale.ENGLISH);
		assertStamp(aMillis, 0, aParser.parse("2024-03-05 10:11:12,123"));
		// After "123" the leftover "456" is padded to nine digits, giving 456000000 picos.
		assertStamp(aMillis, 456000000, aParser.parse("2024-03-05 10:11:12,123456"));
		assertStamp(aMillis, 456789012, aParser.parse("2024-03-05 10:11:12,123456789012"));
		// Text that does not parse gives a zero stamp instead of an exception.
		assertStamp(0, 0, aParser.parse("no time"));
		// names of the locale and text after the fraction
		aParser = new ExtendedTimeStampParser("EEE MMM dd HH:mm:ss.SSS. yyyy", Locale.ENGLISH);
		// "1234" gives 123 ms and 400000000 picos, and the dot and year after the fraction still
		// parse.
		assertStamp(aMillis, 400000000, aParser.parse("Tue Mar 05 10:11:12.1234. 2024"));
	}

	@Test
	public void digitsToShowFollowThePicosRead() {
		DisplayedTimeStampFormat aFormat = new DisplayedTimeStampFormat();
		TimeStamp aStamp = new TimeStamp(1709629872123L, 450000000);
		String aMillisText = aFormat.format(aStamp);
		assertTrue(aMillisText, aMillisText.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.123"));
		TimeResolutionHelper.adjustTimeResolution(new TimeStamp(5, 0));
		assertEquals(0, TimeResolutionHelper.getNumberOfAdditionalTimeDigits());
		TimeResolutionHelper.adjustTimeResolution(aStamp);
		// 450000000 needs two digits, "45"; trailing zeros are not shown.
		assertEquals(2, TimeResolutionHelper.getNumberOfAdditionalTimeDigits());
		assertEquals(aMillisText + "45", aFormat.format(aStamp));
		TimeResolutionHelper.adjustTimeResolution(new TimeStamp(5, 1));
		TimeResolutionHelper.adjustTimeResolution(new TimeStamp(5, 100000000));
		// One pico needs all nine digits, and the later stamp that needs only one does not lower
		// the count.
		assertEquals(9, TimeResolutionHelper.getNumberOfAdditionalTimeDigits());
		assertEquals(aMillisText + "450000000", aFormat.format(aStamp));
		TimeResolutionHelper.resetTimeResolution();
		assertEquals(aMillisText, aFormat.format(aStamp));
	}

	@Test
	public void shownTimeParsesBackToTheRangeItStandsFor() {
		DisplayedTimeStampFormat aFormat = new DisplayedTimeStampFormat();
		TimeStamp aStamp = new TimeStamp(1709629872123L, 456789012);
		for (int aDigits : new int[] { 0, 3, 9 }) {
			TimeResolutionHelper.resetTimeResolution();
			// The cast binds before %, so digits 0 gives 10^9 % 10^9 = 0 (no extra digits), 3
			// gives 10^6 and 9 gives 1.
			TimeResolutionHelper.adjustTimeResolution(new TimeStamp(0, (int) Math.pow(10, 9 - aDigits) % 1000000000));
			String aText = aFormat.format(aStamp);
			TimeStamp aFloor = aFormat.parseFloor(aText);
			TimeStamp aCeil = aFormat.parseCeil(aText);
			assertEquals(aText, aFormat.format(aFloor));
			assertEquals(aText, aFormat.format(aCeil));
			// The floor and the ceiling must both show the same text, and they must enclose the
			// original stamp.
			assertTrue(aText, aFloor.compare(aStamp) <= 0 && aStamp.compare(aCeil) <= 0);
		}
		TimeResolutionHelper.resetTimeResolution();
		// The first 16 characters keep the date and the time down to the minute.
		String aMinute = aFormat.format(aStamp).substring(0, 16);
		assertEquals(aMinute + ":00.000", aFormat.format(aFormat.parseFloor(aMinute)));
		// The ceiling of a minute is its floor plus 59999 ms and 999999999 picos, the last instant
		// of that minute.
		assertStamp(aFormat.parseFloor(aMinute).millis() + 59999, 999999999, aFormat.parseCeil(aMinute));
		// Empty text, a time without a date, and a date that does not exist all give null.
		assertNull(aFormat.parseFloor(""));
		assertNull(aFormat.parseCeil("12:00"));
		assertNull(aFormat.parseFloor("2024-02-30 10:00"));
	}

	private static void assertStamp(long argMillis, int argPicos, TimeStamp argActual) {
		assertEquals(argMillis, argActual.millis());
		assertEquals(argPicos, argActual.picos());
	}
}
