// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.io;

import org.apache.log4j.spi.LoggingEvent;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

public final class LogEntryCreator {
    private LogEntryCreator() {}
    public static LoggingEntry createLogEntry(String line) { throw new UnsupportedOperationException(); }
    public static LoggingEntry createLogEntry(TimeStamp ts, String level, String logger, String thread, String ndc,
            String message, String[] throwableStrRep) { throw new UnsupportedOperationException(); }
    public static LoggingEntry createLogEntry(TimeStamp ts, String level, String logger, String thread, String ndc,
            String message, String[] throwableStrRep, String[] location) { throw new UnsupportedOperationException(); }
    public static LoggingEntry createLogEntry(LoggingEvent event) { throw new UnsupportedOperationException(); }
}
