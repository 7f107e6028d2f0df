// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs;

import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

public class DnDFileLoader extends DropTargetAdapter {
    public DnDFileLoader(LoaderCallback callback) {}
    @Override public void drop(DropTargetDropEvent dtde) {}
}
