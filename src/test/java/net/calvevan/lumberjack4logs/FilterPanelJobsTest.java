/*
 * Drives a started main frame's filter panel through its fields, marker flags, filter-set menu
 * items and filtered file loading, and after each step compares the digits of the entries the
 * selected log frame shows with the expected string. setUp empties the shared LoggingStore before
 * starting the frame and picks that frame and its FilterPanel. tearDown disposes the frame,
 * forgets the readers and empties the store again. Each field section of the first test ends with
 * reset, so the next section starts from an unfiltered table of entries 0 to 5.
 */
package net.calvevan.lumberjack4logs;

import static net.calvevan.lumberjack4logs.StoreFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.io.LogFileReader;
import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;
import net.calvevan.lumberjack4logs.time.DisplayedTimeStampFormat;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

import org.apache.log4j.Level;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The filter panel, the filter sets with the Filter menu, and filtered loading.
 */
public class FilterPanelJobsTest {

    private MainFrame mainFrame;
    private LogFrame frame;
    private FilterPanel panel;

    @Before
    public void setUp() throws Exception {
        // LoggingStore is a singleton shared by every test, so it is emptied before the frame
        // starts; otherwise entries left by an earlier test would appear in the expected digit
        // strings.
        LoggingStore.getInstance().reset();
        mainFrame = start();
        frame = selected(mainFrame);
        panel = find(frame, FilterPanel.class);
    }

    @After
    public void tearDown() throws Exception {
        act(() -> mainFrame.dispose());
        LogFileReader.getInstance().forgetReaders();
        LoggingStore.getInstance().reset();
    }

    private String shown() throws Exception {
        return StoreFixture.shown(frame);
    }

    /**
     * The comparison comes after act returns, so it sees the table as the action left it.
     */
    private void check(final String expected, final Action action) throws Exception {
        act(action);
        assertEquals(expected, shown());
    }

    /**
     * Expects all six entries back, so it only holds after append(0, 6).
     */
    private void reset() throws Exception {
        check("012345", () -> button(panel, "Reset").doClick());
    }

    /**
     * Uses the same DisplayedTimeStampFormat as the table, so the text carries a full fraction and
     * the time fields read it back to exactly that millisecond.
     */
    private static String time(final long millis) {
        return new DisplayedTimeStampFormat().format(new TimeStamp(millis));
    }

    @Test
    public void fieldsFilterTheTable() throws Exception {
        append(0, 6);
        // WARN keeps entries 3, 4 and 5, so the level field keeps that level and above; sgl
        // narrows this to entry 3 alone, and inv then shows every other entry.
        check("345", () -> combo(panel, "Level", 1).setSelectedItem(Level.WARN));
        flag(panel, "Level", 1, "sgl");
        assertEquals("3", shown());
        flag(panel, "Level", 1, "inv");
        assertEquals("01245", shown());
        reset();

        enter(combo(panel, "Thread", 1), "main");
        assertEquals("024", shown());
        flag(panel, "Thread", 1, "inv");
        assertEquals("135", shown());
        reset();

        // A.C matches entries 1 and 4 while case is ignored; the first aA makes the match
        // case-sensitive, so none match, and the second aA turns it off again before ^x is tried
        // as a regular expression.
        enter(combo(panel, "Logger", 1), "A.C");
        assertEquals("14", shown());
        flag(panel, "Logger", 1, "aA");
        assertEquals("", shown());
        flag(panel, "Logger", 1, "aA");
        enter(combo(panel, "Logger", 1), "^x");
        flag(panel, "Logger", 1, "reg");
        assertEquals("25", shown());
        // an invalid expression switches the field off until the marker is turned off
        enter(combo(panel, "Logger", 1), "a.c(");
        // With reg turned off, the same text a.c( is taken literally and matches no logger.
        assertEquals("012345", shown());
        flag(panel, "Logger", 1, "reg");
        assertEquals("", shown());
        reset();

        enter(combo(panel, "Context", 1), "n1");
        assertEquals("1", shown());
        flag(panel, "Context", 1, "inv");
        assertEquals("02345", shown());
        reset();

        // alpha matches 0 and 2 without aA and only 0 with it. The or flag joins rows 1 and 2
        // (beta by regex or three gives 1, 2, 5), while row 3 is still and-ed with their result:
        // msg5 leaves 5, and its inverse leaves 1 and 2.
        enter(combo(panel, "Message", 1), "alpha");
        assertEquals("02", shown());
        flag(panel, "Message", 1, "aA");
        assertEquals("0", shown());
        enter(combo(panel, "Message", 1), "b.ta");
        assertEquals("", shown());
        flag(panel, "Message", 1, "reg");
        assertEquals("1", shown());
        enter(combo(panel, "Message", 2), "three");
        assertEquals("", shown());
        flag(panel, "Message", 2, "or");
        assertEquals("125", shown());
        enter(combo(panel, "Message", 3), "msg5");
        assertEquals("5", shown());
        flag(panel, "Message", 3, "inv");
        assertEquals("12", shown());
        reset();

        // Entry i has time (i + 1) * 1000 ms. From 3000 keeps 2 to 5, and exc drops entry 2. To
        // 4000 with From exclusive leaves entry 3, and exc on To then drops it as well.
        enter(combo(panel, "FromTime", 1), time(3000));
        assertEquals("2345", shown());
        flag(panel, "FromTime", 1, "exc");
        assertEquals("345", shown());
        enter(combo(panel, "ToTime", 1), time(4000));
        assertEquals("3", shown());
        flag(panel, "ToTime", 1, "exc");
        assertEquals("", shown());
        reset();

        enter(combo(panel, "Location", 1), "a.B.m");
        assertEquals("0", shown());
        flag(panel, "Location", 1, "inv");
        assertEquals("12345", shown());
        reset();

        // Only entry 2 has a stack trace; with msg on, the message text boom, which no message
        // holds, matches entry 2 again.
        flag(panel, "Stack", 1, "yes");
        assertEquals("2", shown());
        flag(panel, "Stack", 1, "inv");
        assertEquals("01345", shown());
        reset();
        enter(combo(panel, "Message", 1), "boom");
        assertEquals("", shown());
        flag(panel, "Stack", 1, "msg");
        assertEquals("2", shown());

        // Reset empties the set; the combo boxes keep what was entered
        reset();
        assertTrue(edt(() -> frame.isCurrentFilterSetEmpty()));
        final JComboBox<?> thread = combo(panel, "Thread", 1);
        // The selection is cleared to "" while main stays as the first history item.
        assertEquals("", thread.getSelectedItem());
        assertEquals(0, ((HistoryComboBoxModel) (Object) thread.getModel()).getIndexOf("main"));
        // an invalid expression leaves the field out instead of keeping the last one
        flag(panel, "Thread", 1, "reg");
        // The regex ma.n matches entries 0, 2 and 4; the invalid ma[n drops the field, so all six
        // show.
        enter(thread, "ma.n");
        assertEquals("024", shown());
        enter(thread, "ma[n");
        assertEquals("012345", shown());
    }

    @Test
    public void filterSetsOrGroupAndFilterMenu() throws Exception {
        append(0, 6);
        // The set selector is the combo box whose first item is the Integer 1; its items are the
        // set numbers followed by "+".
        @SuppressWarnings("unchecked")
        final JComboBox<Object> sets = find(panel, JComboBox.class, c -> Integer.valueOf(1).equals(c.getItemAt(0)));
        check("345", () -> combo(panel, "Level", 1).setSelectedItem(Level.WARN));
        check("012345", () -> menuItem(mainFrame, "Add new filter set").doClick());
        assertEquals(Arrays.asList(1, 2, "+"), Arrays.asList(sets.getItemAt(0), sets.getItemAt(1), sets.getItemAt(2)));
        enter(combo(panel, "Message", 1), "one");
        check("03", () -> menuItem(mainFrame, "Add current filter set to or-group").doClick());
        check("345", () -> sets.setSelectedIndex(0));
        // Putting set 1 (3, 4, 5) into the or-group with set 2 (0, 3) shows their union 0345, and
        // a label 2 appears.
        check("0345", () -> menuItem(mainFrame, "Add current filter set to or-group").doClick());
        assertNotNull(find(panel, JLabel.class, l -> "2".equals(l.getText())));
        check("345", () -> menuItem(mainFrame, "Remove current filter set from or-group").doClick());
        check("012345", () -> menuItem(mainFrame, "Reset current filter set (reset button)").doClick());
        // Cleaning up removes the now empty set 1, so set 2 shows 0 and 3, and the selector keeps
        // one number plus "+".
        check("03", () -> menuItem(mainFrame, "Clean up filter sets (remove empty filter sets)").doClick());
        assertEquals(2, sets.getItemCount());

        // Resetting all combo boxes empties their histories but leaves the entered one selected
        // and the filter unchanged.
        act(() -> menuItem(mainFrame, "Reset all combo boxes").doClick());
        final JComboBox<?> message = combo(panel, "Message", 1);
        assertTrue(((HistoryComboBoxModel) (Object) message.getModel()).isEmpty());
        assertEquals("one", message.getSelectedItem());
        assertEquals("03", shown());

        check("012345", () -> menuItem(mainFrame, "Add new filter set").doClick());
        enter(combo(panel, "Message", 1), "two");
        check("03", () -> menuItem(mainFrame, "Remove current filter set").doClick());
        check("012345", () -> menuItem(mainFrame, "Reset all filter sets").doClick());
        act(() -> menuItem(mainFrame, "Add new filter set").doClick());
        enter(combo(panel, "Message", 1), "two");
        assertEquals("14", shown());
        // After all sets are removed, everything shows and the selector is back to one set plus
        // "+".
        check("012345", () -> menuItem(mainFrame, "Remove all filter sets").doClick());
        assertEquals(2, sets.getItemCount());
    }

    /**
     * Writes six lines one second apart with the levels of LEVELS, turns on filtered loading with
     * ERROR selected, and loads the file through the private loadFiles by reflection. Only ERROR
     * and FATAL entries end up in the store itself, not just hidden from view.
     */
    @Test
    public void filteredLoadingKeepsOnlyMatchingEntries() throws Exception {
        final File log = new File("store-filtered.log").getAbsoluteFile();
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            // %-5s pads each level name to five characters between the " ||| " separators.
            text.append(String.format("2024-01-31 12:00:0%d,000 ||| main ||| %-5s ||| a.b ||| n ||| line %d%n", i,
                    LEVELS[i], i));
        }
        Files.write(log.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        try {
            act(() -> combo(panel, "Level", 1).setSelectedItem(Level.ERROR));
            act(() -> button(mainFrame.getContentPane(), "filtered").doClick());
            final Method loadFiles = MainFrame.class.getDeclaredMethod("loadFiles", boolean.class, File.class,
                    File[].class);
            loadFiles.setAccessible(true);
            act(() -> loadFiles.invoke(mainFrame, true, log.getParentFile(), new File[] { log }));
            // Polls at most 200 times 50 ms, about 10 s, until the store has entries and the Load
            // button is enabled again.
            for (int i = 0; i < 200 && !(LoggingStore.getInstance().getLoggingEntries().size() > 0
                    && edt(() -> button(mainFrame.getContentPane(), "Load").isEnabled())); i++) {
                Thread.sleep(50);
            }
            final StringBuilder levels = new StringBuilder();
            for (final LoggingEntry entry : LoggingStore.getInstance().getLoggingEntries()) {
                levels.append(entry.getLevel()).append(' ');
            }
            assertEquals("ERROR FATAL ", levels.toString());
        } finally {
            // Turns filtered loading off again, so later tests load unfiltered.
            act(() -> button(mainFrame.getContentPane(), "filtered").doClick());
            Files.delete(log.toPath());
        }
    }
}
