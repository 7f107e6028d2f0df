// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.level;

import org.apache.log4j.Level;

public final class LevelWrapper {
    public static final String LEVELCLASS_PROP_NAME = "net.calvevan.lumberjack4logs.levelclass";
    public static final String[] DEFAULT_LEVEL_SCHEMAS = { "log4j", "java.util.logging" };
    private LevelWrapper() {}
    public static String getActiveLevelSchema() { return DEFAULT_LEVEL_SCHEMAS[0]; }
    public static boolean isExternalLevelSchema() { return false; }
    public static Level[] getPossibleLevels() { return new Level[] { Level.TRACE }; }
    public static int getIndexOfLowestLevel() { return 0; }
    public static Level getLowestLevel() { return Level.TRACE; }
    public static Level toLevel(String levelName) { return Level.toLevel(levelName, Level.DEBUG); }
}
