// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.filter;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;

public class AlwaysTrueFilter extends AbstractFilter {
    @Override public boolean matches(LoggingEntry entry) { return true; }
}
