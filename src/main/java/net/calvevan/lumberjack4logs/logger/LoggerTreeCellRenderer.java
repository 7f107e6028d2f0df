// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.logger;

import javax.swing.tree.DefaultTreeCellRenderer;

public class LoggerTreeCellRenderer extends DefaultTreeCellRenderer {
    private static final long serialVersionUID = 1L;
}
