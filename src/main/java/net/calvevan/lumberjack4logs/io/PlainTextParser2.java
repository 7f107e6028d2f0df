// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.io;

public interface PlainTextParser2 extends PlainTextParser {
    int getMaxLinesToSkip();
}
