// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.actions;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

import net.calvevan.lumberjack4logs.MainFrame;

public class NewLogFrameAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    public NewLogFrameAction(MainFrame owner) { super("NewLogFrame"); }
    @Override public void actionPerformed(ActionEvent e) {}
    public void showFirstFrame() {}
}
