package net.calvevan.lumberjack4logs.logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;

/**
 * The tree of the logger names of all entries read, one node per dot-separated part of a name,
 * each node active or not. It is shared by all LogFrames; their LoggerFilters let only entries
 * of active loggers pass.
 */
public class LoggerTreeModel extends DefaultTreeModel implements LoggingStore.Listener {

    private static final long serialVersionUID = -2213004563939658155L;

    /**
     * A part of a logger name and whether its entries are shown.
     */
    static final class LoggerNode extends DefaultMutableTreeNode {

        private static final long serialVersionUID = 6062012745785811706L;

        private boolean active = true;

        LoggerNode(final String name) {
            super(name);
        }

        String getName() {
            return (String) getUserObject();
        }

        boolean isActive() {
            return active;
        }
    }

    // the LoggerFilters, told when activate() runs
    private final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<>();

    // logger names of appended entries, not yet in the tree; guarded by pendingLock
    private final Object pendingLock = new Object();
    private List<String> pendingNames = new ArrayList<>();
    private boolean insertScheduled;

    public LoggerTreeModel() {
        super(new LoggerNode("root"));
        for (final LoggingEntry entry : LoggingStore.getInstance().addListener(this)) {
            addLogger(entry.getLoggerName());
        }
    }

    /**
     * Activates every logger and filters again.
     */
    public void activateAll() {
        setActive(getRootNode(), true);
        activate();
    }

    /**
     * Deactivates every logger and filters again.
     */
    public void deactivateAll() {
        setActive(getRootNode(), false);
        activate();
    }

    /**
     * Tells every LoggerFilter to filter again with the current state, even when nothing changed.
     */
    public void activate() {
        final ChangeEvent event = new ChangeEvent(this);
        for (final ChangeListener listener : changeListeners) {
            listener.stateChanged(event);
        }
    }

    /**
     * Removes all loggers; the root stays, active.
     */
    public void reset() {
        synchronized (this) {
            getRootNode().removeAllChildren();
            getRootNode().active = true;
        }
        nodeStructureChanged(getRootNode());
        activate();
    }

    /**
     * Sets the node and all nodes below it to the Boolean value (from the cell editor) and filters
     * again.
     */
    @Override
    public void valueForPathChanged(final TreePath path, final Object newValue) {
        if (newValue instanceof Boolean) {
            setActive((LoggerNode) path.getLastPathComponent(), (Boolean) newValue);
            activate();
        }
    }

    /**
     * The root is no leaf even without loggers, so a tree showing this model starts with the root
     * expanded and the loggers appear as they come.
     */
    @Override
    public boolean isLeaf(final Object node) {
        return node != getRoot() && super.isLeaf(node);
    }

    /**
     * @return whether entries of the logger are shown: the state of its node, or of the nearest
     *         node above it when the logger is not in the tree (yet)
     */
    public synchronized boolean isActive(final String loggerName) {
        LoggerNode node = getRootNode();
        if (loggerName != null) {
            for (final String part : loggerName.split("\\.")) {
                if (!part.isEmpty()) {
                    final LoggerNode child = findChild(node, part);
                    if (child == null) {
                        break;
                    }
                    node = child;
                }
            }
        }
        return node.active;
    }

    /**
     * The listener is told each time activate() runs.
     */
    void addChangeListener(final ChangeListener listener) {
        changeListeners.add(listener);
    }

    /**
     * The listener, a LoggerFilter of a closed frame, is told no more.
     */
    public void removeChangeListener(final ChangeListener listener) {
        changeListeners.remove(listener);
    }

    @Override
    public void entryAppended(final LoggingEntry entry) {
        synchronized (pendingLock) {
            pendingNames.add(entry.getLoggerName());
            if (!insertScheduled) {
                insertScheduled = true;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        addPendingLoggers();
                    }
                });
            }
        }
    }

    @Override
    public void entriesReplaced(final List<LoggingEntry> entries) {
        // removing entries keeps the tree
    }

    private void addPendingLoggers() {
        final List<String> names;
        synchronized (pendingLock) {
            names = pendingNames;
            pendingNames = new ArrayList<>();
            insertScheduled = false;
        }
        for (final String name : names) {
            addLogger(name);
        }
    }

    /**
     * Adds the missing nodes of the logger name, in alphabetical order; a new node takes the
     * state of its parent.
     */
    private void addLogger(final String loggerName) {
        if (loggerName == null) {
            return;
        }
        LoggerNode node = getRootNode();
        for (final String part : loggerName.split("\\.")) {
            if (part.isEmpty()) {
                continue;
            }
            LoggerNode child = findChild(node, part);
            if (child == null) {
                child = new LoggerNode(part);
                int index = 0;
                synchronized (this) {
                    child.active = node.active;
                    while (index < node.getChildCount()
                            && ((LoggerNode) node.getChildAt(index)).getName().compareTo(part) < 0) {
                        index++;
                    }
                    node.insert(child, index);
                }
                nodesWereInserted(node, new int[] { index });
            }
            node = child;
        }
    }

    private synchronized void setActive(final LoggerNode node, final boolean active) {
        node.active = active;
        nodeChanged(node);
        for (int i = 0; i < node.getChildCount(); i++) {
            setActive((LoggerNode) node.getChildAt(i), active);
        }
    }

    private static LoggerNode findChild(final LoggerNode node, final String name) {
        for (int i = 0; i < node.getChildCount(); i++) {
            final LoggerNode child = (LoggerNode) node.getChildAt(i);
            if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    private LoggerNode getRootNode() {
        return (LoggerNode) getRoot();
    }
}
