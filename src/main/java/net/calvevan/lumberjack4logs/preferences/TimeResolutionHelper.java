// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.preferences;

import net.calvevan.lumberjack4logs2.time.TimeStamp;

public final class TimeResolutionHelper {
    private TimeResolutionHelper() {}
    public static void adjustTimeResolution(TimeStamp ts) {}
    public static int getNumberOfAdditionalTimeDigits() { return 0; }
    public static void resetTimeResolution() {}
}
