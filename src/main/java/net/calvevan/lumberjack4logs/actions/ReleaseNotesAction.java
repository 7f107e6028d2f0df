// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.actions;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

public class ReleaseNotesAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    public ReleaseNotesAction() { super("ReleaseNotes"); }
    @Override public void actionPerformed(ActionEvent e) {}
}
