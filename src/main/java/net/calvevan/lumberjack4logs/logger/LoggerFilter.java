// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.logger;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.filter.AbstractFilter;

public class LoggerFilter extends AbstractFilter {
    public LoggerFilter(LoggerTreeModel model) {}
    @Override public boolean matches(LoggingEntry entry) { return true; }
}
