package net.calvevan.lumberjack4logs.loggingstore;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.filter.LoggingFilter;
import net.calvevan.lumberjack4logs.filter.LoggingFilterListener;
import net.calvevan.lumberjack4logs.time.DisplayedTimeStampFormat;

import org.apache.log4j.Level;

/**
 * The entries of the LoggingStore that pass one filter: the table model of a LogFrame.
 * <p>
 * Rows change only on the event dispatch thread. Changes of the LoggingStore and of the filter
 * are noted from any thread and applied later in one go on the event dispatch thread, where the
 * filter is asked without any store being locked.
 */
public class FilteredLoggingStore extends AbstractTableModel implements LoggingFilterListener,
		LoggingStore.Listener {

	private static final long serialVersionUID = 4181927716235471374L;

	/**
	 * Told about full updates of the rows and asked to refresh after an entry was (un)fixed.
	 */
	public static interface UpdateObserver {

		/** A full update over the given number of entries starts. */
		void beforeUpdate(int rows);

		/** The full update is done. */
		void afterUpdate();

		/** The fixed state of an entry changed, so every view may have to filter again. */
		void refreshRowSelection();
	}

	// Headers are the keys of the saved table layout: keep them unique and unchanged.
	private static final String[] COLUMN_NAMES = { "Fix", "Time", "Thread", "Level", "Logger", "Message",
			"Context", "Location" };
	private static final Class<?>[] COLUMN_CLASSES = { Boolean.class, String.class, String.class, Level.class,
			String.class, String.class, String.class, String.class };

	private final LoggingFilter filter;
	private final DisplayedTimeStampFormat dateFormatter = new DisplayedTimeStampFormat();
	private UpdateObserver observer;

	// event dispatch thread only: the store's entries taken in so far, and those that pass
	private final List<LoggingEntry> known;
	private List<LoggingEntry> rows;

	// noted on any thread, guarded by pendingLock
	private final Object pendingLock = new Object();
	private List<LoggingEntry> pending = new ArrayList<>();
	private boolean pendingReplace;
	private boolean pendingRefilter;
	private boolean updateScheduled;

	public FilteredLoggingStore(LoggingFilter filter) {
		this.filter = filter;
		filter.addLoggingFilterListener(this);
		known = new ArrayList<>(LoggingStore.getInstance().addListener(this));
		rows = filtered(known);
	}

	public LoggingFilter getLoggingFilter() {
		return filter;
	}

	public void setUpdateObserver(UpdateObserver observer) {
		this.observer = observer;
	}

	/**
	 * @return the entry of the row, null if there is no such row
	 */
	public LoggingEntry getLoggingEntry(int row) {
		return row >= 0 && row < rows.size() ? rows.get(row) : null;
	}

	public int getNumberOfMatches() {
		return rows.size();
	}

	/**
	 * Removes every entry that this view's filter rejects from the LoggingStore, so from all views.
	 */
	public void removeEventsFilteredOut() {
		LoggingStore.getInstance().removeLoggingEntries(filter, false);
	}

	/**
	 * Removes every entry that this view's filter lets pass from the LoggingStore.
	 */
	public void removeEventsInFilter() {
		removeEventsInFilter(filter);
	}

	/**
	 * Removes every entry that the given filter lets pass from the LoggingStore.
	 */
	public void removeEventsInFilter(LoggingFilter removeFilter) {
		LoggingStore.getInstance().removeLoggingEntries(removeFilter, true);
	}

	/**
	 * Fixes the entries shown.
	 */
	public void fixEventsInFilter() {
		for (LoggingEntry entry : rows) {
			entry.setFixed(true);
		}
		fireRowsUpdated();
	}

	/**
	 * Releases the fixed entries shown.
	 */
	public void releaseEventsInFilter() {
		for (LoggingEntry entry : rows) {
			entry.setFixed(false);
		}
		fireRowsUpdated();
	}

	private void fireRowsUpdated() {
		if (!rows.isEmpty()) {
			fireTableRowsUpdated(0, rows.size() - 1);
		}
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_NAMES.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return COLUMN_CLASSES[column];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}

	@Override
	public Object getValueAt(int row, int column) {
		final LoggingEntry entry = rows.get(row);
		switch (column) {
		case 0:
			return entry.isFixed();
		case 1:
			return dateFormatter.format(entry.getExtendedTimeStamp());
		case 2:
			return entry.getThreadName();
		case 3:
			return entry.getLevel();
		case 4:
			return entry.getLoggerName();
		case 5:
			return entry.getRenderedMessage();
		case 6:
			return entry.getNDC();
		default:
			return entry.getLocationInformation().fullInfo;
		}
	}

	/**
	 * Column 0 fixes or releases the entry; then every view is asked to filter again.
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		if (column == 0 && value instanceof Boolean && row < rows.size()) {
			rows.get(row).setFixed((Boolean) value);
			fireTableRowsUpdated(row, row);
			if (observer != null) {
				observer.refreshRowSelection();
			}
		}
	}

	@Override
	public void filterChanged(ChangeEvent e, boolean updating) {
		if (!updating) {
			synchronized (pendingLock) {
				pendingRefilter = true;
				scheduleUpdate();
			}
		}
	}

	@Override
	public void entryAppended(LoggingEntry entry) {
		synchronized (pendingLock) {
			pending.add(entry);
			scheduleUpdate();
		}
	}

	@Override
	public void entriesReplaced(List<LoggingEntry> entries) {
		synchronized (pendingLock) {
			pending = new ArrayList<>(entries);
			pendingReplace = true;
			scheduleUpdate();
		}
	}

	// with pendingLock held: one update per burst of changes
	private void scheduleUpdate() {
		if (!updateScheduled) {
			updateScheduled = true;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					update();
				}
			});
		}
	}

	/**
	 * Applies the noted changes, on the event dispatch thread.
	 */
	private void update() {
		final List<LoggingEntry> newEntries;
		final boolean replace;
		final boolean refilter;
		synchronized (pendingLock) {
			newEntries = pending;
			replace = pendingReplace;
			refilter = pendingRefilter;
			pending = new ArrayList<>();
			pendingReplace = false;
			pendingRefilter = false;
			updateScheduled = false;
		}
		if (replace) {
			known.clear();
		}
		known.addAll(newEntries);
		if (replace || refilter) {
			if (observer != null) {
				observer.beforeUpdate(known.size());
			}
			try {
				rows = filtered(known);
				fireTableDataChanged();
			} finally {
				if (observer != null) {
					observer.afterUpdate();
				}
			}
		} else {
			final List<LoggingEntry> matches = filtered(newEntries);
			if (!matches.isEmpty()) {
				final int first = rows.size();
				rows.addAll(matches);
				fireTableRowsInserted(first, rows.size() - 1);
			}
		}
	}

	private List<LoggingEntry> filtered(List<LoggingEntry> entries) {
		final List<LoggingEntry> result = new ArrayList<>();
		for (LoggingEntry entry : entries) {
			if (filter.matches(entry)) {
				result.add(entry);
			}
		}
		return result;
	}
}
