package net.calvevan.lumberjack4logs.filter;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;

/**
 * A filter on logging entries. Listeners are told when the set of matching entries may have
 * changed. matches() is also called from reader and writer threads, so it must be thread-safe.
 */
public interface LoggingFilter {

	void addLoggingFilterListener(LoggingFilterListener listener);

	void removeLoggingFilterListener(LoggingFilterListener listener);

	boolean matches(LoggingEntry entry);
}
