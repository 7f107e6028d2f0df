/*
 * Draws each logger node as a check box that is ticked when the logger is active. The static
 * configure method is also used by LoggerTreeCellEditor, so a cell looks the same whether it is
 * shown or edited. A single check box is reused for every row, so each call sets its text, font,
 * colours and opacity again.
 */
package net.calvevan.lumberjack4logs.logger;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Shows a logger node as a check box, ticked when the logger is active.
 */
public class LoggerTreeCellRenderer implements TreeCellRenderer {

    private final JCheckBox checkBox = new JCheckBox();
    // supplies the selection colours of the look and feel
    private final DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

    @Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected,
            final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
        return configure(checkBox, defaultRenderer, tree, value, selected);
    }

    /**
     * Sets the check box to show the node.
     */
    static JCheckBox configure(final JCheckBox checkBox, final DefaultTreeCellRenderer colours, final JTree tree,
            final Object value, final boolean selected) {
        // Only a LoggerNode has an active state; any other value gets just its string as the text.
        if (value instanceof LoggerTreeModel.LoggerNode) {
            final LoggerTreeModel.LoggerNode node = (LoggerTreeModel.LoggerNode) value;
            checkBox.setText(node.getName());
            checkBox.setSelected(node.isActive());
        } else {
            checkBox.setText(String.valueOf(value));
        }
        checkBox.setFont(tree.getFont());
        // The colours come from a DefaultTreeCellRenderer, so they follow the current look and
        // feel.
        checkBox.setForeground(selected ? colours.getTextSelectionColor() : colours.getTextNonSelectionColor());
        checkBox.setBackground(selected ? colours.getBackgroundSelectionColor()
                : colours.getBackgroundNonSelectionColor());
        // Opaque only when selected, so an unselected cell shows the tree's own background instead
        // of painting over it.
        checkBox.setOpaque(selected);
        return checkBox;
    }
}
