// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs;

import java.io.File;

public interface LoaderCallback {
    void loadFiles(File directory, File[] files);
}
