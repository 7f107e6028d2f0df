// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.io;

import java.util.ArrayList;
import java.util.List;

public final class PluginLoader {
    private static PluginLoader instance;
    public static synchronized PluginLoader getInstance() {
        if (instance == null) instance = new PluginLoader();
        return instance;
    }
    public List<PlainTextParser> getPlugins() { return new ArrayList<>(); }
}
