package net.calvevan.lumberjack4logs.actions;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

import net.calvevan.lumberjack4logs.LogFrame;
import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.loggingstore.FilteredLoggingStore;

/**
 * Selects the next ("Down") or previous ("Up") entry of a LogFrame whose message contains the
 * search text, ignoring case; "Last" (the search combo box) searches in the last direction. The
 * search wraps around at the end of the table.
 */
public class SearchAction extends AbstractAction {

    private static final long serialVersionUID = -1434939446463051347L;

    private final LogFrame frame;
    private boolean down = true;
    // guards against the nested "Last" that reading the search text fires
    private boolean searching;
    // Enter fires "Last" and "comboBoxEdited" for one key press: search once per input event.
    // The combo box fires them too when it loses focus to a search button: no search then.
    private AWTEvent lastSearchEvent;

    public SearchAction(final LogFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final String command = e.getActionCommand();
        final AWTEvent currentEvent = EventQueue.getCurrentEvent();
        if ("Down".equals(command) || "Up".equals(command)) {
            down = "Down".equals(command);
        } else if (!"Last".equals(command) && !"comboBoxEdited".equals(command)
                || currentEvent != null && currentEvent == lastSearchEvent
                || currentEvent instanceof FocusEvent) {
            return;
        }
        if (searching) {
            return;
        }
        searching = true;
        try {
            lastSearchEvent = currentEvent;
            search(frame.getSearchText());
        } finally {
            searching = false;
        }
    }

    private void search(final String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        final String searchText = text.toLowerCase();
        final JTable table = frame.getLogTable();
        final FilteredLoggingStore store = frame.getLoggingStore();
        final int rows = store.getRowCount();
        final int selected = table.getSelectedRow();
        for (int step = 1; step <= rows; step++) {
            final int row;
            if (down) {
                row = selected < 0 ? step - 1 : (selected + step) % rows;
            } else {
                row = selected < 0 ? rows - step : (selected - step + rows) % rows;
            }
            final LoggingEntry entry = store.getLoggingEntry(row);
            final String message = entry.getRenderedMessage();
            if (message != null && message.toLowerCase().contains(searchText)) {
                table.setRowSelectionInterval(row, row);
                table.scrollRectToVisible(table.getCellRect(row, 0, true));
                return;
            }
        }
        Toolkit.getDefaultToolkit().beep();
    }
}
