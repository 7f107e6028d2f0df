// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.filter;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;

public interface LoggingFilter {
    void addLoggingFilterListener(LoggingFilterListener listener);
    void removeLoggingFilterListener(LoggingFilterListener listener);
    boolean matches(LoggingEntry entry);
}
