package net.calvevan.lumberjack4logs.io;

/**
 * A {@link PlainTextParser} that states how many leading lines of a file may be skipped before its format starts.
 */
public interface PlainTextParser2 extends PlainTextParser {

	int getMaxLinesToSkip();
}
