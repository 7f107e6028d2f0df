// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.filter;

import java.util.EventListener;
import javax.swing.event.ChangeEvent;

public interface LoggingFilterListener extends EventListener {
    void filterChanged(ChangeEvent e, boolean updating);
}
