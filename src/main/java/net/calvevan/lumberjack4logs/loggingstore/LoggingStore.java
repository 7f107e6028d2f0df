// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.loggingstore;

import java.util.ArrayList;
import java.util.Collection;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;

public final class LoggingStore {
    private static final LoggingStore INSTANCE = new LoggingStore();
    public static LoggingStore getInstance() { return INSTANCE; }
    public void appendLoggingEntry(LoggingEntry entry) {}
    public Collection<LoggingEntry> getLoggingEntries() { return new ArrayList<>(); }
    public void reset() {}
}
