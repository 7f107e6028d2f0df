/*
 * Tests two log frames that share one set of six entries and one logger tree. Each test starts
 * from a reset store and a fresh main frame with a second frame opened. Assertions compare the
 * entries each frame shows, written as "first/second", so one check covers how a change made in
 * one frame reaches the other.
 */
package net.calvevan.lumberjack4logs;

import static net.calvevan.lumberjack4logs.StoreFixture.*;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.ref.WeakReference;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;
import net.calvevan.lumberjack4logs2.config.ConfigHelper;

import org.apache.log4j.Level;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Two log frames on the same entries: logger tree, fixing and removing entries, column layout,
 * closing a frame.
 */
public class LogFramesJobsTest {

    private MainFrame mainFrame;
    private LogFrame first;
    private LogFrame second;

    /**
     * The six entries are appended before the second frame is opened, so both frames begin on the
     * same entries. tearDown resets the store again, so no entry is left over for the next test.
     */
    @Before
    public void setUp() throws Exception {
        LoggingStore.getInstance().reset();
        mainFrame = start();
        first = selected(mainFrame);
        append(0, 6);
        act(() -> button(mainFrame.getContentPane(), "New LogFrame").doClick());
        second = selected(mainFrame);
    }

    @After
    public void tearDown() throws Exception {
        act(() -> mainFrame.dispose());
        LoggingStore.getInstance().reset();
    }

    /**
     * Joins the shown entries of both frames with a slash. For example "25/25" means both frames
     * show entries 2 and 5, and "/" means both show none.
     */
    private String shownInBoth() throws Exception {
        return shown(first) + "/" + shown(second);
    }

    /**
     * Builds the tree text depth-first. The first child opens a bracket, later children add a
     * comma, and the closing bracket is added only when the node has children. A node a with
     * leaves b and c gives "a[b,c]", while a leaf gives just its own text.
     */
    private static String tree(final TreeNode node) {
        final StringBuilder sb = new StringBuilder(node.toString());
        for (int i = 0; i < node.getChildCount(); i++) {
            sb.append(i == 0 ? "[" : ",").append(tree(node.getChildAt(i)));
        }
        return node.getChildCount() > 0 ? sb.append("]").toString() : sb.toString();
    }

    @Test
    public void loggerTreeHidesLoggersInEveryFrame() throws Exception {
        final TreeNode root = (TreeNode) mainFrame.getLoggerTreeModel().getRoot();
        assertEquals("root[a[b,c],x[y]]", tree(root));
        final JTree tree = find(first, JTree.class);
        act(() -> {
            // Editing the path from the root to its first child, logger a, makes the tree add its
            // editor. The checkbox whose parent is the tree itself is that editor, not a renderer,
            // so clicking it changes the logger.
            tree.startEditingAtPath(new TreePath(new Object[] { root, root.getChildAt(0) }));
            find(tree, JCheckBox.class, box -> box.getParent() == tree).doClick();
        });
        assertEquals("25/25", shownInBoth());
        act(() -> button(second, "Activate All").doClick());
        assertEquals("012345/012345", shownInBoth());
        act(() -> button(first, "Deactivate All").doClick());
        assertEquals("/", shownInBoth());
        act(() -> button(first, "Activate All").doClick());
    }

    @Test
    public void fixedEntriesStayAndRemovedEntriesLeaveEveryFrame() throws Exception {
        final FilterPanel panel = find(first, FilterPanel.class);
        act(() -> combo(panel, "Level", 1).setSelectedItem(Level.ERROR));
        act(() -> button(first, "Fix Events in Filter").doClick());
        act(() -> button(panel, "Reset").doClick());
        enter(combo(panel, "Message", 1), "one");
        assertEquals("0345/012345", shownInBoth());
        act(() -> button(first, "Fix on").doClick());
        assertEquals("03/012345", shownInBoth());
        act(() -> button(first, "Fix on").doClick());
        assertEquals("0345/012345", shownInBoth());
        act(() -> button(first, "Release fixed Events").doClick());
        assertEquals("03/012345", shownInBoth());
        // Setting column 0 to true fixes the entry in row 1 of the second frame. Entry 1 then also
        // appears in the first frame, even though its filter would hide it.
        act(() -> second.getLogTable().setValueAt(Boolean.TRUE, 1, 0));
        assertEquals("013/012345", shownInBoth());

        // Removing the entries the first frame's filter lets through takes them out of both
        // frames. The second frame keeps only 2, 4 and 5.
        act(() -> button(first, "Remove Events in Filter").doClick());
        assertEquals("/245", shownInBoth());
        act(() -> button(panel, "Reset").doClick());
        act(() -> combo(panel, "Level", 1).setSelectedItem(Level.ERROR));
        act(() -> button(first, "Remove Events filtered out").doClick());
        assertEquals("45/45", shownInBoth());
    }

    @Test
    public void twoFramesShowTheSameEntriesThroughTheirOwnFilters() throws Exception {
        act(() -> combo(find(first, FilterPanel.class), "Level", 1).setSelectedItem(Level.ERROR));
        enter(combo(find(second, FilterPanel.class), "Message", 1), "one");
        assertEquals("45/03", shownInBoth());
        append(6, 10);
        assertEquals("45/0369", shownInBoth());
    }

    @Test
    public void columnMovedInSecondFrameIsSavedWhileFirstIsIconified() throws Exception {
        // The first frame is iconified before the column move. The check is that the second
        // frame's move still reaches the saved layout.
        act(() -> first.setIcon(true));
        final TableColumnModel columns = second.getLogTable().getColumnModel();
        act(() -> columns.moveColumn(1, 2));
        try {
            // The saved layout's column names must match the header order of the second frame
            // after the move.
            assertEquals(edt(() -> Collections.list(columns.getColumns()).stream().map(TableColumn::getHeaderValue)
                    .collect(toList())), ConfigHelper.getTableLayout().stream().map(c -> c.name()).collect(toList()));
        } finally {
            // The move is undone even when the check fails, so the saved layout is put back.
            act(() -> columns.moveColumn(2, 1));
        }
    }

    @Test
    public void closedFrameIsFreed() throws Exception {
        final WeakReference<LogFrame> closed = new WeakReference<>(first);
        act(() -> first.doDefaultCloseAction());
        // Clears the test's own strong reference, so only the weak reference is left pointing at
        // the closed frame.
        first = null;
        // the input method of the window keeps the last focused component until focus moves on
        act(() -> second.getLogTable().requestFocusInWindow());
        // Collects garbage and flushes up to 20 times. The frame may only become free after
        // pending events release it.
        for (int i = 0; i < 20 && closed.get() != null; i++) {
            System.gc();
            flush();
        }
        assertNull(closed.get());
    }
}
