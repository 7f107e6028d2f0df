package net.calvevan.lumberjack4logs;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.io.LogEntryCreator;
import net.calvevan.lumberjack4logs.loggingstore.FilteredLoggingStore;
import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

/**
 * Drives the program as a user does: MainFrame, its log frames, filter panels and menus.
 */
public final class StoreFixture {

    public static final String[] LEVELS = { "TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };

    private StoreFixture() {
    }

    /** Runs on the event dispatch thread and waits for it. */
    public static <T> T edt(final Callable<T> call) throws Exception {
        final List<T> result = new ArrayList<>();
        final List<Exception> error = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(call.call());
            } catch (final Exception e) {
                error.add(e);
            }
        });
        if (!error.isEmpty()) {
            throw error.get(0);
        }
        return result.get(0);
    }

    public interface Action {
        void run() throws Exception;
    }

    /** Runs on the event dispatch thread, then lets the updates it queued run. */
    public static void act(final Action action) throws Exception {
        edt(() -> {
            action.run();
            return null;
        });
        flush();
    }

    /** Lets the updates queued on the event dispatch thread run. */
    public static void flush() throws Exception {
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    /** Appends the entries e0..e(n-1) of the standard set to the store; see {@link #entry(int)}. */
    public static void append(final int from, final int to) throws Exception {
        for (int i = from; i < to; i++) {
            LoggingStore.getInstance().appendLoggingEntry(entry(i));
        }
        flush();
    }

    /**
     * Entry i: time (i+1) seconds, level LEVELS[i % 6], logger "a.b", "a.c" or "x.y", thread "main"
     * or "worker", context "n"+i, message "msg"+i+" "+WORDS[i % 6]; entry 0 has a location, entry
     * 2 a stack trace "java.lang.Exception: boom".
     */
    public static LoggingEntry entry(final int i) {
        final String[] words = { "alpha one", "beta two", "Alpha three", "gamma one", "delta two", "omega three" };
        return LogEntryCreator.createLogEntry(new TimeStamp((i + 1) * 1000L), LEVELS[i % 6],
                new String[] { "a.b", "a.c", "x.y" }[i % 3], i % 2 == 0 ? "main" : "worker", "n" + i,
                "msg" + i + " " + words[i % 6], i == 2 ? new String[] { "java.lang.Exception: boom" } : null,
                i == 0 ? new String[] { "File.java", "a.B", "m", "7" } : null);
    }

    public static MainFrame start() throws Exception {
        final MainFrame mainFrame = edt(() -> {
            final MainFrame frame = new MainFrame();
            frame.showAt(0, 0, 1200, 900);
            return frame;
        });
        flush();
        return mainFrame;
    }

    public static LogFrame selected(final MainFrame mainFrame) throws Exception {
        return edt(() -> (LogFrame) mainFrame.getDesktopPane().getSelectedFrame());
    }

    /** The messages of the rows shown. */
    public static List<String> rows(final FilteredLoggingStore store) throws Exception {
        return edt(() -> {
            final List<String> rows = new ArrayList<>();
            for (int row = 0; row < store.getRowCount(); row++) {
                rows.add(store.getLoggingEntry(row).getRenderedMessage());
            }
            return rows;
        });
    }

    /** The numbers of the entries a frame shows, e.g. "035" for entries 0, 3 and 5. */
    public static String shown(final LogFrame frame) throws Exception {
        final StringBuilder sb = new StringBuilder();
        for (final String message : rows(frame.getLoggingStore())) {
            sb.append(message.charAt(3));
        }
        return sb.toString();
    }

    public static <T> T find(final Container root, final Class<T> type, final Predicate<T> test) {
        for (final Component child : root.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                final T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static <T> T find(final Container root, final Class<T> type) {
        return find(root, type, c -> true);
    }

    public static AbstractButton button(final Container root, final String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** The menu item of the menu bar with that text. */
    public static JMenuItem menuItem(final MainFrame mainFrame, final String text) {
        return findMenu(mainFrame.getJMenuBar(), text);
    }

    private static JMenuItem findMenu(final MenuElement root, final String text) {
        for (final MenuElement child : root.getSubElements()) {
            if (child instanceof JMenuItem && text.equals(((JMenuItem) child).getText())) {
                return (JMenuItem) child;
            }
            final JMenuItem found = findMenu(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the item of the popup menu showing. */
    public static void clickPopupItem(final String text) {
        final MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
        findMenu(path[0], text).doClick();
    }

    /**
     * The component of the filter panel in the row of the n-th label with that text (n from 1):
     * offset 0 is the row of the label and its flags, 1 the row of the combo box below.
     */
    public static <T extends Component> T field(final FilterPanel panel, final String label, final int n,
            final int offset, final Class<T> type, final Predicate<T> test) {
        final GridBagLayout layout = (GridBagLayout) panel.getLayout();
        int found = 0;
        for (final Component c : panel.getComponents()) {
            if (c instanceof JLabel && label.equals(((JLabel) c).getText()) && ++found == n) {
                final int row = layout.getConstraints(c).gridy + offset;
                for (final Component d : panel.getComponents()) {
                    if (layout.getConstraints(d).gridy == row) {
                        if (type.isInstance(d) && test.test(type.cast(d))) {
                            return type.cast(d);
                        }
                        if (d instanceof JPanel) {
                            final T t = find((JPanel) d, type, test);
                            if (t != null) {
                                return t;
                            }
                        }
                    }
                }
            }
        }
        throw new IllegalArgumentException(label + " " + n);
    }

    /** Ticks or unticks a flag box of a filter field, e.g. ("Thread", 1, "inv"). */
    public static void flag(final FilterPanel panel, final String label, final int n, final String box)
            throws Exception {
        act(() -> field(panel, label, n, 0, AbstractButton.class, b -> box.equals(b.getText())).doClick());
    }

    @SuppressWarnings("rawtypes")
    public static JComboBox combo(final FilterPanel panel, final String label, final int n) {
        return field(panel, label, n, 1, JComboBox.class, c -> true);
    }

    /** Types the text into the editor of the combo box and presses Enter. */
    public static void enter(final JComboBox<?> combo, final String text) throws Exception {
        act(() -> {
            final JTextField editor = (JTextField) combo.getEditor().getEditorComponent();
            editor.setText(text);
            editor.postActionEvent();
        });
    }
}
