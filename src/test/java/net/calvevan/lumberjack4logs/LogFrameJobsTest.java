/*
 * Starts the main frame, takes the selected log frame's table and details pane, and appends
 * entries 0 to 5 before each test. The tests check cell values and colours, details text and
 * word-wrap, auto-scroll and the match count, the selection surviving a filter change, search
 * stepping, and the copy and fill-filter popups of the table and details pane. The shared store is
 * emptied before the frame starts and again after it is disposed.
 */
package net.calvevan.lumberjack4logs;

import static net.calvevan.lumberjack4logs.StoreFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.io.LogEntryCreator;
import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;
import net.calvevan.lumberjack4logs.time.DisplayedTimeStampFormat;
import net.calvevan.lumberjack4logs2.config.ConfigHelper;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The table, details panel, search and popups of a log frame.
 */
public class LogFrameJobsTest {

    private MainFrame mainFrame;
    private LogFrame frame;
    private JTable table;
    private JEditorPane details;

    @Before
    public void setUp() throws Exception {
        LoggingStore.getInstance().reset();
        mainFrame = start();
        frame = selected(mainFrame);
        table = frame.getLogTable();
        details = find(frame, JEditorPane.class);
        append(0, 6);
    }

    @After
    public void tearDown() throws Exception {
        act(() -> mainFrame.dispose());
        LoggingStore.getInstance().reset();
    }

    /**
     * Reads the whole text of the details document on the event thread.
     */
    private String detailsText() throws Exception {
        return edt(() -> details.getDocument().getText(0, details.getDocument().getLength()));
    }

    /**
     * True when the bottom of the visible part reaches the bottom of the last row's cell.
     */
    private boolean lastRowVisible() throws Exception {
        return edt(() -> {
            final Rectangle visible = table.getVisibleRect();
            final Rectangle last = table.getCellRect(table.getRowCount() - 1, 0, false);
            return visible.y + visible.height >= last.y + last.height;
        });
    }

    @Test
    public void tableDetailsWordWrapAutoScrollAndMatches() throws Exception {
        final List<Object> values = new ArrayList<>();
        for (int column = 0; column < 8; column++) {
            values.add(table.getModel().getValueAt(0, column));
        }
        // Entry 0 has time 1000 ms and level TRACE; column 0 holds false.
        assertEquals(Arrays.asList(false, new DisplayedTimeStampFormat().format(new TimeStamp(1000)), "main",
                Level.TRACE, "a.b", "msg0 alpha one", "n0", "a.B.m(File.java:7)"), values);
        // Renders row 3, the WARN entry, in the view position of model column 3 and reads the
        // background it gets.
        final Color warnColour = edt(() -> {
            final int column = table.convertColumnIndexToView(3);
            return table.prepareRenderer(table.getCellRenderer(3, column), 3, column).getBackground();
        });
        assertEquals(new Color(0xFF, 0xFF, 0x50), warnColour);

        act(() -> table.setRowSelectionInterval(2, 2));
        assertTrue(detailsText().contains("msg2 Alpha three"));
        assertTrue(detailsText().contains("java.lang.Exception: boom"));

        final StringBuilder longMessage = new StringBuilder();
        for (int i = 0; i < 80; i++) {
            longMessage.append("word").append(i).append(' ');
        }
        // Entry 6 at 9000 ms has an 80-word message, long enough to need wrapping.
        LoggingStore.getInstance().appendLoggingEntry(LogEntryCreator.createLogEntry(new TimeStamp(9000), "INFO",
                "a.b", "main", null, longMessage.toString(), null));
        act(() -> table.setRowSelectionInterval(6, 6));
        final AbstractButton wordWrap = button(frame, "Word-wrap");
        // Pass 0 checks the starting state, and passes 1 and 2 toggle word-wrap; the details text
        // holds ↴ exactly when the button is selected.
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                act(() -> wordWrap.doClick());
            }
            assertEquals(wordWrap.isSelected(), detailsText().contains("\u21b4"));
        }

        // Entries up to 59 push the last row out of view; after auto-scroll is turned on, 60 more
        // are appended and the last row must be visible. 6 + 1 + 54 + 60 gives Matches: 121.
        append(6, 60);
        assertFalse(lastRowVisible());
        act(() -> button(frame, "auto-scroll").doClick());
        append(60, 120);
        flush();
        assertTrue(lastRowVisible());
        assertTrue(edt(() -> find(frame, JLabel.class, l -> "Matches: 121".equals(l.getText())) != null));
    }

    @Test
    public void selectedEntryStaysSelectedWhenTheRowsChange() throws Exception {
        // Entry 3 is at row 3; after the WARN filter keeps 3, 4 and 5 it is at row 0, still
        // selected and still in the details pane.
        act(() -> table.setRowSelectionInterval(3, 3));
        act(() -> combo(find(frame, FilterPanel.class), "Level", 1).setSelectedItem(Level.WARN));
        assertEquals(0, (int) edt(() -> table.getSelectedRow()));
        assertTrue(detailsText().contains("msg3 gamma one"));
    }

    @Test
    public void searchSelectsNextAndPreviousMatch() throws Exception {
        // The search box is the combo box whose history model is named Search.
        final JComboBox<?> search = find(frame, JComboBox.class, c -> c.getModel() instanceof HistoryComboBoxModel
                && "Search".equals(((HistoryComboBoxModel) (Object) c.getModel()).getName()));
        final JButton down = find(frame, JButton.class, b -> "Down".equals(b.getActionCommand()));
        final JButton up = find(frame, JButton.class, b -> "Up".equals(b.getActionCommand()));
        // ONE matches entries 0 and 3 ("msg0 alpha one", "msg3 gamma one"). Entering it selects
        // row 0, and entering it again selects row 3. The -1 values only mark the null slots of
        // the button list. Down from 3 wraps to 0, then goes on to 3; up from 0 wraps to 3.
        final int[] expected = { 0, 3, -1, 0, 3, 0, -1, 3 };
        final List<Integer> selected = new ArrayList<>();
        enter(search, "ONE");
        selected.add(edt(() -> table.getSelectedRow()));
        enter(search, "ONE");
        selected.add(edt(() -> table.getSelectedRow()));
        for (final JButton button : new JButton[] { null, down, down, up, null, up }) {
            if (button == null) {
                selected.add(-1);
            } else {
                act(() -> button.doClick());
                selected.add(edt(() -> table.getSelectedRow()));
            }
        }
        assertEquals(toList(expected), selected);
    }

    private static List<Integer> toList(final int[] values) {
        final List<Integer> list = new ArrayList<>();
        for (final int value : values) {
            list.add(value);
        }
        return list;
    }

    private void popup(final Component component, final int x, final int y) throws Exception {
        // A MOUSE_PRESSED event with popupTrigger set to true opens the component's popup at x, y.
        act(() -> component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), 0, x, y, 1, true)));
    }

    private static String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    /** Opens the popup again for each of its "→" items and clicks it. */
    private void fillFilter(final Component component, final int x, final int y) throws Exception {
        popup(component, x, y);
        final List<String> items = new ArrayList<>();
        // Reads the items of the open popup from the first element of the selected menu path and
        // keeps those whose text holds →; the path is cleared before the popup is reopened for
        // each item.
        for (final MenuElement item : MenuSelectionManager.defaultManager().getSelectedPath()[0].getSubElements()) {
            if (item instanceof JMenuItem && ((JMenuItem) item).getText().contains("\u2192")) {
                items.add(((JMenuItem) item).getText());
            }
        }
        act(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
        assertEquals(10, items.size());
        for (final String item : items) {
            popup(component, x, y);
            act(() -> clickPopupItem(item));
        }
    }

    /**
     * The order of the values matches the filled list in popupsCopyTheEntryAndFillTheFilter.
     */
    private List<Object> filterValues(final FilterPanel panel) {
        final List<Object> values = new ArrayList<>();
        for (final String field : new String[] { "Level", "Thread", "Logger", "Context", "Message", "FromTime",
                "ToTime", "Location" }) {
            values.add(combo(panel, field, 1).getSelectedItem());
        }
        values.add(combo(panel, "Message", 2).getSelectedItem());
        values.add(combo(panel, "Message", 3).getSelectedItem());
        return values;
    }

    @Test
    public void popupsCopyTheEntryAndFillTheFilter() throws Exception {
        final LoggingEntry entry = frame.getLoggingStore().getLoggingEntry(0);
        // The expected copy is entry 0 laid out with the custom copy pattern from ConfigHelper.
        final String copy = new PatternLayout(ConfigHelper.getCustomCopyLayout()).format(entry);
        final String time = new DisplayedTimeStampFormat().format(entry.getExtendedTimeStamp());
        // Both time fields get entry 0's displayed time, and Message rows 2 and 3 also get its
        // message, so the filled filter leaves only entry 0.
        final List<Object> filled = Arrays.<Object>asList(Level.TRACE, "main", "a.b", "n0", "msg0 alpha one", time,
                time, "a.B.m(File.java:7)", "msg0 alpha one", "msg0 alpha one");
        final FilterPanel panel = find(frame, FilterPanel.class);
        final Rectangle cell = table.getCellRect(0, 0, true);

        // The clipboard is set to "-" first, so the assertion shows that the popup item wrote the
        // copy.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("-"), null);
        popup(table, cell.x + 5, cell.y + 5);
        act(() -> clickPopupItem("Copy (customized)"));
        assertEquals(copy, clipboard());
        fillFilter(table, cell.x + 5, cell.y + 5);
        assertEquals(filled, edt(() -> filterValues(panel)));
        assertEquals("0", shown(frame));

        act(() -> button(panel, "Reset").doClick());
        // Reselects row 0 after Reset, so the details pane popup again acts on entry 0.
        act(() -> table.setRowSelectionInterval(0, 0));
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("-"), null);
        popup(details, 5, 5);
        act(() -> clickPopupItem("Copy (customized)"));
        assertEquals(copy, clipboard());
        fillFilter(details, 5, 5);
        assertEquals(filled, edt(() -> filterValues(panel)));
        assertEquals("0", shown(frame));
    }
}
