/*
 * Remembers the entry of the last settled selection and, whenever the store's rows change, finds
 * that same entry object again, then selects it and scrolls to it. setLogStore must be called
 * before the table's first selection event, because valueChanged reads rows from the store.
 */
package net.calvevan.lumberjack4logs;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.loggingstore.FilteredLoggingStore;

/**
 * Keeps the selected entry of a table selected while the rows change, e.g. when the filter
 * changes. Only clear() forgets the entry; an empty selection does not.
 */
public class SelectionMemory implements TableModelListener, ListSelectionListener {

    private FilteredLoggingStore store;
    private JTable table;
    private LoggingEntry entry;
    // set while the remembered entry is selected again
    private boolean restoring;

    public void setLogStore(final FilteredLoggingStore store) {
        this.store = store;
        store.addTableModelListener(this);
    }

    public void setJTable(final JTable table) {
        this.table = table;
        table.getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Forgets the remembered entry.
     */
    public void clear() {
        entry = null;
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
        // This skips events caused by the restore below and intermediate events while a selection
        // is still adjusting.
        if (restoring || e.getValueIsAdjusting()) {
            return;
        }
        final int row = table.getSelectedRow();
        // An empty selection (row -1) keeps the old entry, so it can be reselected once a filter
        // shows it again.
        if (row >= 0) {
            entry = store.getLoggingEntry(row);
        }
    }

    @Override
    public void tableChanged(final TableModelEvent e) {
        if (entry == null || table == null) {
            return;
        }
        final int selected = table.getSelectedRow();
        // Nothing to do when the remembered entry is still the selected row.
        if (selected >= 0 && store.getLoggingEntry(selected) == entry) {
            return;
        }
        // The search is linear and matches by identity, not equals. For example, if the entry
        // moves to row 5, rows 5 to 5 are selected. If the entry is not among the rows, the
        // selection stays as it is.
        for (int row = 0; row < store.getRowCount(); row++) {
            if (store.getLoggingEntry(row) == entry) {
                restoring = true;
                try {
                    table.setRowSelectionInterval(row, row);
                    table.scrollRectToVisible(table.getCellRect(row, 0, true));
                } finally {
                    restoring = false;
                }
                return;
            }
        }
    }
}
