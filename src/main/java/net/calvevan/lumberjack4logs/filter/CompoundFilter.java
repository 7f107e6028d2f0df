/*
 * Matches an entry only if every sub-filter matches, stopping at the first one that fails. An
 * empty list matches everything. It also re-fires each sub-filter's change event with itself as
 * the source, keeping the updating flag.
 */
package net.calvevan.lumberjack4logs.filter;

import javax.swing.event.ChangeEvent;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;

/**
 * Joins filters with AND, in the given order, and passes their change events on.
 */
public class CompoundFilter extends AbstractFilter implements LoggingFilterListener {

	private final LoggingFilter[] filters;

	public CompoundFilter(LoggingFilter... filters) {
		// The array is cloned, so later writes to the caller's array do not change the set of
		// filters.
		this.filters = filters.clone();
		for (LoggingFilter filter : this.filters) {
			filter.addLoggingFilterListener(this);
		}
	}

	@Override
	public boolean matches(LoggingEntry entry) {
		for (LoggingFilter filter : filters) {
			if (!filter.matches(entry)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void filterChanged(ChangeEvent e, boolean updating) {
		fireFilterChanged(this, updating);
	}
}
