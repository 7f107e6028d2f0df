package net.calvevan.lumberjack4logs.time;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calvevan.lumberjack4logs.preferences.TimeResolutionHelper;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

/**
 * Formats time stamps as "yyyy-MM-dd HH:mm:ss.SSS" followed by as many digits below milliseconds as
 * {@link TimeResolutionHelper#getNumberOfAdditionalTimeDigits()} asks for, and parses such text back.
 * <p>
 * Parsing also takes fewer or more fraction digits and a text cut off after the day, hour or minute.
 * {@link #parseFloor(String)} returns the first and {@link #parseCeil(String)} the last time stamp the text stands for,
 * so a time filter set from a displayed time keeps the entry showing it.
 */
public class DisplayedTimeStampFormat implements Serializable {
	private static final long serialVersionUID = -6409162398470516171L;

	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String ZEROS = "000000000000";
	private static final String NINES = "999999999999";
	/** Date, optional hour, minutes, seconds and fraction (1 to 12 digits, the first 3 are milliseconds). */
	private static final Pattern TEXT_PATTERN = Pattern
			.compile("(\\d{4}-\\d{2}-\\d{2})(?: (\\d{2})(?::(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,12}))?)?)?)?");
	private static final int[] UNIT_FIELDS = { Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE,
			Calendar.SECOND };
	private static final String[] UNIT_PATTERNS = { "yyyy-MM-dd", "yyyy-MM-dd HH", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd HH:mm:ss" };

	private final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);

	public String format(TimeStamp argTimeStamp) {
		// nine digits with leading zeros
		String aPicos = String.valueOf(1000000000L + argTimeStamp.picos()).substring(1);
		return dateFormat.format(new Date(argTimeStamp.millis()))
				+ aPicos.substring(0, TimeResolutionHelper.getNumberOfAdditionalTimeDigits());
	}

	/**
	 * @return the earliest time stamp shown as the given text, or <code>null</code> for an empty or unreadable text
	 */
	public TimeStamp parseFloor(String argText) {
		return parse(argText, false);
	}

	/**
	 * @return the latest time stamp shown as the given text, or <code>null</code> for an empty or unreadable text
	 */
	public TimeStamp parseCeil(String argText) {
		return parse(argText, true);
	}

	private TimeStamp parse(String argText, boolean argCeil) {
		Matcher aMatcher = TEXT_PATTERN.matcher(argText != null ? argText.trim() : "");
		if (!aMatcher.matches()) {
			return null;
		}
		int aUnit = 0;
		while (aUnit < 3 && aMatcher.group(aUnit + 2) != null) {
			aUnit++;
		}
		String aFraction = aMatcher.group(5);
		SimpleDateFormat aFormat = new SimpleDateFormat(UNIT_PATTERNS[aUnit]);
		aFormat.setLenient(false);
		Calendar aCalendar = Calendar.getInstance();
		try {
			int aEnd = aFraction != null ? aMatcher.start(5) - 1 : aMatcher.end();
			aCalendar.setTime(aFormat.parse(aMatcher.group().substring(0, aEnd)));
		} catch (ParseException e) {
			return null;
		}
		if (aFraction != null) {
			String aDigits = aFraction + (argCeil ? NINES : ZEROS).substring(aFraction.length());
			return new TimeStamp(aCalendar.getTimeInMillis() + Integer.parseInt(aDigits.substring(0, 3)),
					Integer.parseInt(aDigits.substring(3)));
		}
		if (!argCeil) {
			return new TimeStamp(aCalendar.getTimeInMillis(), 0);
		}
		aCalendar.add(UNIT_FIELDS[aUnit], 1);
		return new TimeStamp(aCalendar.getTimeInMillis() - 1, 999999999);
	}
}
