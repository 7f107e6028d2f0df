// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.resource;

import java.net.URL;

public class ResourceFinder {
    public URL getImageResource(String name) { return getClass().getResource("images/" + name); }
}
