// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.entry;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

import net.calvevan.lumberjack4logs2.time.TimeStamp;

public class LoggingEntry extends LoggingEvent {
    private static final long serialVersionUID = 1L;

    public LoggingEntry(TimeStamp ts, Level level, String message) {
        super(LoggingEntry.class.getName(), null, ts.millis(), level, message, null);
    }

    public TimeStamp getExtendedTimeStamp() { throw new UnsupportedOperationException(); }
    public String getInputFilename() { throw new UnsupportedOperationException(); }
    public void setInputFilename(String name) { throw new UnsupportedOperationException(); }
    public boolean isFixed() { throw new UnsupportedOperationException(); }
    public void setFixed(boolean fixed) { throw new UnsupportedOperationException(); }
    public LoggingEvent asLoggingEvent() { throw new UnsupportedOperationException(); }
}
