package net.calvevan.lumberjack4logs.loggingstore;

import static net.calvevan.lumberjack4logs.StoreFixture.edt;
import static net.calvevan.lumberjack4logs.StoreFixture.entry;
import static net.calvevan.lumberjack4logs.StoreFixture.flush;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.filter.AlwaysTrueFilter;
import net.calvevan.lumberjack4logs.filter.CompoundFilter;
import net.calvevan.lumberjack4logs.filter.SimpleFilter;

import org.apache.log4j.Level;
import org.junit.After;
import org.junit.Test;

public class LoggingStoreRulesTest {

    @After
    public void tearDown() {
        LoggingStore.getInstance().reset();
    }

    @Test
    public void entriesFromSeveralThreadsReachTheViewOnceAndInOrder() throws Exception {
        final LoggingStore store = LoggingStore.getInstance();
        store.reset();
        final SimpleFilter filter = new SimpleFilter();
        final FilteredLoggingStore view = edt(() -> new FilteredLoggingStore(
                new CompoundFilter(filter, new AlwaysTrueFilter())));
        final SimpleFilter debug = new SimpleFilter();
        debug.setLevel(Level.DEBUG);
        debug.setLevelSingle(true);
        final List<Thread> readers = new ArrayList<>();
        for (int t = 0; t < 4; t++) {
            readers.add(new Thread(() -> {
                for (int i = 0; i < 500; i++) {
                    store.appendLoggingEntry(entry(i));
                }
            }));
        }
        readers.forEach(Thread::start);
        for (int k = 0; k < 20; k++) {
            final Level level = k % 2 == 0 ? Level.WARN : Level.TRACE;
            SwingUtilities.invokeAndWait(() -> filter.setLevel(level));
            if (k == 10) {
                SwingUtilities.invokeAndWait(() -> view.removeEventsInFilter(debug));
            }
        }
        for (final Thread reader : readers) {
            reader.join();
        }
        flush();
        final List<LoggingEntry> shown = edt(() -> {
            final List<LoggingEntry> rows = new ArrayList<>();
            for (int row = 0; row < view.getRowCount(); row++) {
                rows.add(view.getLoggingEntry(row));
            }
            return rows;
        });
        assertEquals(new ArrayList<>(store.getLoggingEntries()), shown);
    }
}
