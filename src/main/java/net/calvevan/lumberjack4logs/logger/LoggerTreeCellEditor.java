/*
 * Edits a logger node with the same check box look the renderer shows, by calling
 * LoggerTreeCellRenderer.configure. The editor's value is the check box's selected state, which
 * the tree passes on when the edit stops.
 */
package net.calvevan.lumberjack4logs.logger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;

/**
 * Edits a logger node with the check box the renderer shows: toggling it ends the edit, and the
 * tree hands the new Boolean to LoggerTreeModel.valueForPathChanged.
 */
public class LoggerTreeCellEditor extends AbstractCellEditor implements TreeCellEditor {

    private static final long serialVersionUID = -6384645939414233413L;

    /**
     * This check box belongs to the editor alone, so painting other rows with the renderer's check
     * box cannot change the cell being edited.
     */
    private final JCheckBox checkBox = new JCheckBox();
    private final DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

    public LoggerTreeCellEditor() {
        checkBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Ending the edit at once makes a single click toggle the logger, with no extra
                // commit step.
                stopCellEditing();
            }
        });
    }

    @Override
    public Object getCellEditorValue() {
        return checkBox.isSelected();
    }

    @Override
    public Component getTreeCellEditorComponent(final JTree tree, final Object value, final boolean isSelected,
            final boolean expanded, final boolean leaf, final int row) {
        // The edited cell is always drawn with the selection colours.
        return LoggerTreeCellRenderer.configure(checkBox, defaultRenderer, tree, value, true);
    }
}
