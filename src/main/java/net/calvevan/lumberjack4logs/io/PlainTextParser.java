// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.io;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;

public interface PlainTextParser {
    String getTitle();
    String getAuthor();
    String getVersion();
    String getDescription();
    String getReleaseNotes();
    String getFileExtension();
    void reset(String inFilename);
    boolean isFirstLineAppropriate(String line);
    boolean addLine(String line);
    LoggingEntry getEntry();
}
