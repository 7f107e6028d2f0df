// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs;

import javax.swing.JTable;

import net.calvevan.lumberjack4logs.loggingstore.FilteredLoggingStore;

public class SelectionMemory {
    public void setLogStore(FilteredLoggingStore store) {}
    public void setJTable(JTable table) {}
    public void clear() {}
}
