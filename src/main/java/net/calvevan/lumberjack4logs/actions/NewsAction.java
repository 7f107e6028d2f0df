// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.actions;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

public class NewsAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    public NewsAction() { super("News"); }
    @Override public void actionPerformed(ActionEvent e) {}
}
