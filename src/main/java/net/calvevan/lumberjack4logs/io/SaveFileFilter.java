// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.io;

import java.io.File;
import javax.swing.filechooser.FileFilter;

public class SaveFileFilter extends FileFilter {
    public SaveFileFilter(String extension, String description) {}
    @Override public boolean accept(File f) { return true; }
    @Override public String getDescription() { return ""; }
    public File adjustExtension(File f) { return f; }
}
