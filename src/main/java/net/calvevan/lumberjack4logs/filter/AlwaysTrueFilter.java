package net.calvevan.lumberjack4logs.filter;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;

/**
 * Lets every entry pass; it never changes and so never fires.
 */
public class AlwaysTrueFilter extends AbstractFilter {

	@Override
	public boolean matches(LoggingEntry entry) {
		return true;
	}
}
