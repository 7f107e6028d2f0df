package net.calvevan.lumberjack4logs.time;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.calvevan.lumberjack4logs2.time.TimeStamp;

/**
 * Parses date and time text with a SimpleDateFormat pattern whose fraction field ("S" run) may stand for 3 to 12
 * digits: the first 3 digits are the milliseconds, the following ones the leading digits of the picoseconds (e.g.
 * ",123456" gives 123 ms and 456000000 ps). Text that cannot be parsed gives the time stamp 0.
 */
public class ExtendedTimeStampParser {
	private static final int MAX_FRACTION_DIGITS = 12;

	/** Parses the text up to the fraction digits; <code>null</code> if the pattern has no fraction field. */
	private final SimpleDateFormat prefixFormat;
	/** The pattern with the fraction field as "SSS", for the text with exactly 3 fraction digits. */
	private final SimpleDateFormat millisFormat;

	public ExtendedTimeStampParser(String argSimpleDateFormat, Locale argLocale) {
		int aStart = -1;
		int aEnd = -1;
		boolean aQuoted = false;
		for (int i = 0; i < argSimpleDateFormat.length() && aEnd < 0; i++) {
			char c = argSimpleDateFormat.charAt(i);
			if (c == '\'') {
				aQuoted = !aQuoted;
			} else if (!aQuoted && c == 'S' && aStart < 0) {
				aStart = i;
			} else if (aStart >= 0 && c != 'S') {
				aEnd = i;
			}
		}
		if (aStart >= 0) {
			if (aEnd < 0) {
				aEnd = argSimpleDateFormat.length();
			}
			prefixFormat = new SimpleDateFormat(argSimpleDateFormat.substring(0, aStart), argLocale);
			millisFormat = new SimpleDateFormat(argSimpleDateFormat.substring(0, aStart) + "SSS"
					+ argSimpleDateFormat.substring(aEnd), argLocale);
		} else {
			prefixFormat = null;
			millisFormat = new SimpleDateFormat(argSimpleDateFormat, argLocale);
		}
	}

	public TimeStamp parse(String argText) {
		try {
			String aText = argText;
			int aPicos = 0;
			if (prefixFormat != null) {
				ParsePosition aPosition = new ParsePosition(0);
				prefixFormat.parse(aText, aPosition);
				int aStart = aPosition.getIndex();
				int aEnd = aStart;
				while (aEnd < aText.length() && aEnd - aStart < MAX_FRACTION_DIGITS
						&& Character.isDigit(aText.charAt(aEnd))) {
					aEnd++;
				}
				String aDigits = (aText.substring(aStart, aEnd) + "000000000000").substring(0, MAX_FRACTION_DIGITS);
				aPicos = Integer.parseInt(aDigits.substring(3));
				aText = aText.substring(0, aStart) + aDigits.substring(0, 3) + aText.substring(aEnd);
			}
			return new TimeStamp(millisFormat.parse(aText).getTime(), aPicos);
		} catch (ParseException e) {
			return new TimeStamp();
		}
	}
}
