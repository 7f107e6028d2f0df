package net.calvevan.lumberjack4logs.io;

import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.level.LevelWrapper;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

/**
 * Creates {@link LoggingEntry}s from the parts the readers find. Level names are mapped through the active level
 * schema; a missing thread or logger name becomes "unknown".
 */
public final class LogEntryCreator {

	private LogEntryCreator() {
	}

	/**
	 * Creates an entry holding a single line as message, at time 0.
	 */
	public static LoggingEntry createLogEntry(String argLine) {
		return createLogEntry(new TimeStamp(), null, null, null, null, argLine, null, null);
	}

	public static LoggingEntry createLogEntry(TimeStamp argTimeStamp, String argLevel, String argLogger, String argThread,
			String argNDC, String argMessage, String[] argThrowableStrRep) {
		return createLogEntry(argTimeStamp, argLevel, argLogger, argThread, argNDC, argMessage, argThrowableStrRep, null);
	}

	/**
	 * @param argLocation file, class, method and line; <code>null</code> or all <code>null</code> for none. The values
	 *        are copied, the array is not kept.
	 */
	public static LoggingEntry createLogEntry(TimeStamp argTimeStamp, String argLevel, String argLogger, String argThread,
			String argNDC, String argMessage, String[] argThrowableStrRep, String[] argLocation) {
		LocationInfo aLocation = null;
		if (argLocation != null
				&& (argLocation[0] != null || argLocation[1] != null || argLocation[2] != null || argLocation[3] != null)) {
			aLocation = new LocationInfo(argLocation[0], argLocation[1], argLocation[2], argLocation[3]);
		}
		return new LoggingEntry(argTimeStamp, LevelWrapper.toLevel(argLevel),
				argLogger != null ? argLogger : RegexTextParser.Configuration.DEFAULT_LOGGER_NAME,
				argThread != null ? argThread : RegexTextParser.Configuration.DEFAULT_THREAD_NAME, argNDC, argMessage,
				argThrowableStrRep, aLocation);
	}

	/**
	 * Creates an entry from a plain log4j event, e.g. read from a .bin file.
	 */
	public static LoggingEntry createLogEntry(LoggingEvent argEvent) {
		LocationInfo aLocation = argEvent.locationInformationExists() ? argEvent.getLocationInformation() : null;
		return new LoggingEntry(new TimeStamp(argEvent.timeStamp, 0),
				argEvent.getLevel() != null ? argEvent.getLevel() : LevelWrapper.toLevel(null),
				argEvent.getLoggerName() != null ? argEvent.getLoggerName() : RegexTextParser.Configuration.DEFAULT_LOGGER_NAME,
				argEvent.getThreadName(), argEvent.getNDC(), argEvent.getRenderedMessage(), argEvent.getThrowableStrRep(),
				aLocation);
	}
}
