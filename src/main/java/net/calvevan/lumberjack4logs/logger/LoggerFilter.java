package net.calvevan.lumberjack4logs.logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.filter.AbstractFilter;

/**
 * Lets the entries of the loggers pass that are active in the logger tree.
 */
public class LoggerFilter extends AbstractFilter implements ChangeListener {

    private final LoggerTreeModel model;

    public LoggerFilter(final LoggerTreeModel model) {
        this.model = model;
        model.addChangeListener(this);
    }

    @Override
    public boolean matches(final LoggingEntry entry) {
        return model.isActive(entry.getLoggerName());
    }

    /**
     * The tree was activated: the filter has changed.
     */
    @Override
    public void stateChanged(final ChangeEvent e) {
        fireFilterChanged(this, false);
    }
}
