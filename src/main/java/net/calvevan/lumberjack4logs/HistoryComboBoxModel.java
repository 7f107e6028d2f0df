// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs;

import javax.swing.DefaultComboBoxModel;

public class HistoryComboBoxModel extends DefaultComboBoxModel<String> {
    private static final long serialVersionUID = 1L;
    private final String name;
    public HistoryComboBoxModel(String name) { this.name = name; }
    public String getName() { return name; }
    public boolean isEmpty() { return getSize() == 0; }
    public void reset() {}
}
