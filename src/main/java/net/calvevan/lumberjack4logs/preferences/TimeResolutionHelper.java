package net.calvevan.lumberjack4logs.preferences;

import net.calvevan.lumberjack4logs.io.RegexTextParser;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

/**
 * Keeps the number of digits below milliseconds (0 to 9) needed to show the time stamps read so far exactly. The
 * displayed times and the saved files use that many digits.
 */
public final class TimeResolutionHelper {
	private static int numberOfAdditionalTimeDigits;

	private TimeResolutionHelper() {
	}

	/**
	 * Raises the number of additional digits to what the picoseconds of the given time stamp need.
	 */
	public static synchronized void adjustTimeResolution(TimeStamp argTimeStamp) {
		int aPicos = argTimeStamp.picos();
		if (aPicos != 0) {
			int aDigits = RegexTextParser.MAX_LENGTH_PICO_SECONDS_STRING;
			while (aPicos % 10 == 0) {
				aPicos /= 10;
				aDigits--;
			}
			numberOfAdditionalTimeDigits = Math.max(numberOfAdditionalTimeDigits, aDigits);
		}
	}

	public static synchronized int getNumberOfAdditionalTimeDigits() {
		return numberOfAdditionalTimeDigits;
	}

	/**
	 * Goes back to milliseconds.
	 */
	public static synchronized void resetTimeResolution() {
		numberOfAdditionalTimeDigits = 0;
	}
}
