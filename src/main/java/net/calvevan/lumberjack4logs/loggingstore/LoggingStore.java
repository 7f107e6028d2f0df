package net.calvevan.lumberjack4logs.loggingstore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.filter.LoggingFilter;

/**
 * The one store of all entries read, in arrival order. Readers and the socket receiver append
 * from their own threads; every view (FilteredLoggingStore) and the logger tree listen to it.
 */
public final class LoggingStore {

	private static final LoggingStore INSTANCE = new LoggingStore();

	/**
	 * Told about every change of the store. The calls are made while the store is locked, so they
	 * arrive in the order of the changes; a listener must only take note and must not call
	 * LoggingFilter.matches() or the store from there.
	 */
	public interface Listener {

		/** The entry was appended (on the appending thread). */
		void entryAppended(LoggingEntry entry);

		/** Entries were removed; entries are all that remain. */
		void entriesReplaced(List<LoggingEntry> entries);
	}

	private final List<LoggingEntry> entries = new ArrayList<>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<>();

	private LoggingStore() {
	}

	public static LoggingStore getInstance() {
		return INSTANCE;
	}

	public synchronized void appendLoggingEntry(LoggingEntry entry) {
		entries.add(entry);
		for (Listener listener : listeners) {
			listener.entryAppended(entry);
		}
	}

	/**
	 * @return a copy, so it can be iterated while others append
	 */
	public synchronized Collection<LoggingEntry> getLoggingEntries() {
		return new ArrayList<>(entries);
	}

	/**
	 * Removes all entries.
	 */
	public synchronized void reset() {
		entries.clear();
		fireEntriesReplaced();
	}

	/**
	 * Removes every entry for which filter.matches(entry) equals matching. The filter is asked
	 * without the store being locked; entries appended meanwhile stay.
	 */
	public void removeLoggingEntries(LoggingFilter filter, boolean matching) {
		final Set<LoggingEntry> doomed = Collections.newSetFromMap(new IdentityHashMap<LoggingEntry, Boolean>());
		for (LoggingEntry entry : getLoggingEntries()) {
			if (filter.matches(entry) == matching) {
				doomed.add(entry);
			}
		}
		synchronized (this) {
			entries.removeIf(doomed::contains);
			fireEntriesReplaced();
		}
	}

	/**
	 * Registers the listener.
	 * @return the entries in the store at that moment; later ones are reported to the listener
	 */
	public synchronized List<LoggingEntry> addListener(Listener listener) {
		listeners.add(listener);
		return new ArrayList<>(entries);
	}

	/**
	 * Unregisters the listener.
	 */
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	private void fireEntriesReplaced() {
		for (Listener listener : listeners) {
			listener.entriesReplaced(new ArrayList<>(entries));
		}
	}
}
