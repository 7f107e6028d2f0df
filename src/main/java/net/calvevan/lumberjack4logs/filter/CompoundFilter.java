// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.filter;

import javax.swing.event.ChangeEvent;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;

public class CompoundFilter extends AbstractFilter implements LoggingFilterListener {
    public CompoundFilter(LoggingFilter... filters) {}
    @Override public boolean matches(LoggingEntry entry) { return true; }
    @Override public void filterChanged(ChangeEvent e, boolean updating) {}
}
