package net.calvevan.lumberjack4logs.filter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;

/**
 * Base class of the filters: keeps the listeners and fires the change events.
 * Not Serializable, so the listener list is rebuilt by this constructor when a serializable
 * subclass is read back.
 */
public abstract class AbstractFilter implements LoggingFilter {

	// listeners may be added or removed while an event is fired
	private final List<LoggingFilterListener> listeners = new CopyOnWriteArrayList<>();

	@Override
	public void addLoggingFilterListener(LoggingFilterListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeLoggingFilterListener(LoggingFilterListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells every listener that the filter changed.
	 * @param source the source of the event
	 * @param updating true while more changes follow (batch mode)
	 */
	protected void fireFilterChanged(Object source, boolean updating) {
		final ChangeEvent event = new ChangeEvent(source);
		for (LoggingFilterListener listener : listeners) {
			listener.filterChanged(event, updating);
		}
	}
}
