// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.actions;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

import net.calvevan.lumberjack4logs.LogFrame;

public class SearchAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    public SearchAction(LogFrame frame) {}
    @Override public void actionPerformed(ActionEvent e) {}
}
