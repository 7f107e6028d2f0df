// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.logger;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class LoggerTreeModel extends DefaultTreeModel {
    private static final long serialVersionUID = 1L;
    public LoggerTreeModel() { super(new DefaultMutableTreeNode("root")); }
    public void activateAll() {}
    public void deactivateAll() {}
    public void activate() {}
    public void reset() {}
}
