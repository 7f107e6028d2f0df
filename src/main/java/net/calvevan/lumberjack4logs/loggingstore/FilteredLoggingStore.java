// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.loggingstore;

import javax.swing.table.AbstractTableModel;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.filter.LoggingFilter;

public class FilteredLoggingStore extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    public interface UpdateObserver {
        void beforeUpdate(int rows);
        void afterUpdate();
        void refreshRowSelection();
    }
    private final LoggingFilter filter;
    public FilteredLoggingStore(LoggingFilter filter) { this.filter = filter; }
    public LoggingFilter getLoggingFilter() { return filter; }
    public void setUpdateObserver(UpdateObserver observer) {}
    public LoggingEntry getLoggingEntry(int row) { return null; }
    public int getNumberOfMatches() { return 0; }
    public void removeEventsFilteredOut() {}
    public void removeEventsInFilter() {}
    public void removeEventsInFilter(LoggingFilter f) {}
    public void fixEventsInFilter() {}
    public void releaseEventsInFilter() {}
    @Override public int getRowCount() { return 0; }
    @Override public int getColumnCount() { return 8; }
    @Override public Object getValueAt(int row, int col) { return null; }
}
