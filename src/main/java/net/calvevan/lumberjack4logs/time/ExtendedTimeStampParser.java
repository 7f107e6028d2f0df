// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.time;

import java.util.Locale;

import net.calvevan.lumberjack4logs2.time.TimeStamp;

public class ExtendedTimeStampParser {
    public ExtendedTimeStampParser(String simpleDateFormat, Locale locale) {}
    public TimeStamp parse(String text) { throw new UnsupportedOperationException(); }
}
