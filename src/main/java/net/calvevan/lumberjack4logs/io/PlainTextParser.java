package net.calvevan.lumberjack4logs.io;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;

/**
 * Parser for a plain text log format, fed line by line. Plugins implement it with a public no-arg constructor.
 */
public interface PlainTextParser {

	/**
	 * @return a name of the parser, unique among the parsers
	 */
	String getTitle();

	String getAuthor();

	String getVersion();

	String getDescription();

	String getReleaseNotes();

	/**
	 * @return the file extension of the files this parser is tried on first, "" for none; never <code>null</code>
	 */
	String getFileExtension();

	/**
	 * Prepares the parser for reading the given file from its start.
	 */
	void reset(String inFilename);

	/**
	 * @return <code>true</code> if the given first line of a file can start an entry of this format
	 */
	boolean isFirstLineAppropriate(String line);

	/**
	 * Adds the next line; <code>null</code> marks the end of the file and flushes the last entry.
	 * 
	 * @return <code>false</code> if the text could not be parsed
	 */
	boolean addLine(String line);

	/**
	 * @return the next finished entry, or <code>null</code> if there is none
	 */
	LoggingEntry getEntry();
}
