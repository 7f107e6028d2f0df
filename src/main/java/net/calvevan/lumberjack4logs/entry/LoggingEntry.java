package net.calvevan.lumberjack4logs.entry;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

import net.calvevan.lumberjack4logs2.time.TimeStamp;

/**
 * A log4j logging event with a time stamp finer than milliseconds, the file it was read from and a flag that fixes it
 * in a filtered store. It is serialized as is into .bin files.
 */
public class LoggingEntry extends LoggingEvent {
	private static final long serialVersionUID = 4517602231893390337L;

	private final TimeStamp extendedTimeStamp;
	private String inputFilename;
	/** A state of the viewer only, so it is not saved. */
	private transient boolean fixed;

	/**
	 * Create an entry; level and thread name must not be <code>null</code>. A <code>null</code> location is stored as
	 * an empty one (<code>fullInfo</code> null), so log4j never takes the viewer's own stack for it.
	 */
	public LoggingEntry(TimeStamp argTimeStamp, Level argLevel, String argLoggerName, String argThreadName, String argNDC,
			String argMessage, String[] argThrowableStrRep, LocationInfo argLocation) {
		super(LoggingEntry.class.getName(), new EntryCategory(argLoggerName), argTimeStamp.millis(), argLevel, argMessage,
				argThreadName, argThrowableStrRep != null ? new ThrowableInformation(argThrowableStrRep) : null, argNDC,
				argLocation != null ? argLocation : new LocationInfo(null, null), null);
		extendedTimeStamp = argTimeStamp;
	}

	public TimeStamp getExtendedTimeStamp() {
		return extendedTimeStamp;
	}

	public String getInputFilename() {
		return inputFilename;
	}

	public void setInputFilename(String argInputFilename) {
		inputFilename = argInputFilename;
	}

	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean argFixed) {
		fixed = argFixed;
	}

	/**
	 * Returns a plain log4j event with the same content; the digits below milliseconds are dropped.
	 */
	public LoggingEvent asLoggingEvent() {
		return new LoggingEvent(LoggingEntry.class.getName(), new EntryCategory(getLoggerName()), timeStamp, getLevel(),
				getRenderedMessage(), getThreadName(), getThrowableInformation(), getNDC(), getLocationInformation(), null);
	}

	/**
	 * Carries the logger name only; it is not registered in the viewer's own log4j hierarchy.
	 */
	private static final class EntryCategory extends Category {
		private EntryCategory(String argName) {
			super(argName);
		}
	}
}
