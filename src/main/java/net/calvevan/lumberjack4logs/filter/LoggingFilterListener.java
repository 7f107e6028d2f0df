package net.calvevan.lumberjack4logs.filter;

import java.util.EventListener;

import javax.swing.event.ChangeEvent;

/**
 * Listener for changes of a {@link LoggingFilter}.
 */
public interface LoggingFilterListener extends EventListener {

	/**
	 * @param e the event, its source is the filter; may be null
	 * @param updating true while the filter is in batch mode, i.e. more changes follow and costly
	 *            work can wait for the final call with false
	 */
	void filterChanged(ChangeEvent e, boolean updating);
}
