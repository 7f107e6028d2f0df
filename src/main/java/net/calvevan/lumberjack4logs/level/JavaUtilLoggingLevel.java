package net.calvevan.lumberjack4logs.level;

import org.apache.log4j.Level;

/**
 * The levels of java.util.logging, placed on log4j's int scale so that they compare with log4j's
 * levels: SEVERE is ERROR, WARNING is WARN, INFO is INFO, FINE is DEBUG and FINEST is TRACE;
 * CONFIG and FINER lie in between.
 */
public final class JavaUtilLoggingLevel extends Level {

	/** Serialized events name this class, so keep it fixed. */
	private static final long serialVersionUID = -2914683754128633531L;

	public static final Level SEVERE = new JavaUtilLoggingLevel(ERROR_INT, "SEVERE", 3);
	public static final Level WARNING = new JavaUtilLoggingLevel(WARN_INT, "WARNING", 4);
	public static final Level INFO = new JavaUtilLoggingLevel(INFO_INT, "INFO", 6);
	public static final Level CONFIG = new JavaUtilLoggingLevel(15000, "CONFIG", 6);
	public static final Level FINE = new JavaUtilLoggingLevel(DEBUG_INT, "FINE", 7);
	public static final Level FINER = new JavaUtilLoggingLevel(7500, "FINER", 7);
	public static final Level FINEST = new JavaUtilLoggingLevel(TRACE_INT, "FINEST", 7);

	/** All levels, the lowest first. */
	static final Level[] LEVELS = { FINEST, FINER, FINE, CONFIG, INFO, WARNING, SEVERE };

	private JavaUtilLoggingLevel(int level, String levelStr, int syslogEquivalent) {
		super(level, levelStr, syslogEquivalent);
	}

	/**
	 * Deserializing a LoggingEvent calls this by reflection for the levels of this class.
	 * 
	 * @param	val	The int value of the level.
	 * @return	The level of this class with that value, else log4j's.
	 */
	public static Level toLevel(int val) {
		for (Level level : LEVELS) {
			if (level.toInt() == val) {
				return level;
			}
		}
		return Level.toLevel(val);
	}
}
