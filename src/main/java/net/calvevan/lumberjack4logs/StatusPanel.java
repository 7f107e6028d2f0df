// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs;

import javax.swing.JPanel;

public class StatusPanel extends JPanel {
    private static final long serialVersionUID = 1L;
}
