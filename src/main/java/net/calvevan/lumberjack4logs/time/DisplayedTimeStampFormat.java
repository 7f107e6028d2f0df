// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.time;

import java.io.Serializable;

import net.calvevan.lumberjack4logs2.time.TimeStamp;

public class DisplayedTimeStampFormat implements Serializable {
    private static final long serialVersionUID = 1L;
    public String format(TimeStamp ts) { throw new UnsupportedOperationException(); }
    public TimeStamp parseFloor(String text) { throw new UnsupportedOperationException(); }
    public TimeStamp parseCeil(String text) { throw new UnsupportedOperationException(); }
}
