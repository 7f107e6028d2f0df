/*
 * Writes small log files into a temporary folder and checks that a TextLogFileReader over a
 * Log4jTextParser recognizes them through tryToRead. It also checks that read adds entries to the
 * shared LoggingStore. The charset is a global ConfigHelper setting and the store is a singleton,
 * so each test restores what it changes in a finally block.
 */
package net.calvevan.lumberjack4logs.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import net.calvevan.lumberjack4logs.filter.AlwaysTrueFilter;
import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;
import net.calvevan.lumberjack4logs2.config.ConfigHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The format of a text file is recognized in the charset chosen in the Encoding menu and by any layout; a file is
 * read with no entry beyond its lines.
 */
public class TextLogFileReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void formatIsRecognizedInTheChosenCharset() throws Exception {
		String aLayout = "%d{yyyy-MM-dd HH:mm:ss,SSS} ||| %t ||| %-5p ||| %c ||| %x ||| %m%n";
		File aFile = folder.newFile("utf16.log");
		// The bytes are UTF-16, so the layout can only be found when the reader uses that charset.
		Files.write(aFile.toPath(), "2024-03-05 10:11:12,123 ||| main ||| INFO  ||| a.b |||  ||| hello\n".getBytes("UTF-16"));
		String aCharset = ConfigHelper.getCharset();
		try {
			ConfigHelper.updateCharset("UTF-16");
			assertTrue(new TextLogFileReader(new Log4jTextParser(aLayout, aLayout), null).tryToRead(aFile, 0));
		} finally {
			ConfigHelper.updateCharset(aCharset);
		}
	}

	@Test
	public void layoutsStartingWithAPaddedFieldOrAQuotedDateAreRecognized() throws Exception {
		File aFile = folder.newFile("layouts.log");
		Files.write(aFile.toPath(), " INFO hello\n".getBytes("UTF-8"));
		// The line starts with the padding space that %5p puts before "INFO".
		assertTrue(new TextLogFileReader(new Log4jTextParser("", "%5p %m%n"), null).tryToRead(aFile, 0));
		Files.write(aFile.toPath(), "T10:11 hello\n".getBytes("UTF-8"));
		// The quoted 'T' in the date pattern is a literal letter at the start of the line.
		assertTrue(new TextLogFileReader(new Log4jTextParser("", "%d{'T'HH:mm} %m%n"), null).tryToRead(aFile, 0));
	}

	@Test
	public void fileShorterThanTheLinesToSkipGivesOneEntryPerLine() throws Exception {
		File aFile = folder.newFile("short.log");
		Files.write(aFile.toPath(), "only line\n".getBytes("UTF-8"));
		LoggingStore.getInstance().reset();
		try {
			// The file has one line while 3 is passed, and the store must end up with exactly one
			// entry for it.
			new TextLogFileReader(new Log4jTextParser("", "%m%n"), null).read(aFile, new AlwaysTrueFilter(), 3);
			assertEquals(1, LoggingStore.getInstance().getLoggingEntries().size());
		} finally {
			LoggingStore.getInstance().reset();
		}
	}
}
