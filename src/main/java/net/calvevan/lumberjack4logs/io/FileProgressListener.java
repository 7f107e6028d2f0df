// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.io;

import net.calvevan.lumberjack4logs2.time.TimeStamp;

public interface FileProgressListener {
    void update(int tenthOfPercent, TimeStamp timeStamp);
}
