package net.calvevan.lumberjack4logs.io;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import net.calvevan.lumberjack4logs2.config.ConfigHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The format of a text file is recognized in the charset chosen in the Encoding menu.
 */
public class TextLogFileReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void formatIsRecognizedInTheChosenCharset() throws Exception {
		String aLayout = "%d{yyyy-MM-dd HH:mm:ss,SSS} ||| %t ||| %-5p ||| %c ||| %x ||| %m%n";
		File aFile = folder.newFile("utf16.log");
		Files.write(aFile.toPath(), "2024-03-05 10:11:12,123 ||| main ||| INFO  ||| a.b |||  ||| hello\n".getBytes("UTF-16"));
		String aCharset = ConfigHelper.getCharset();
		try {
			ConfigHelper.updateCharset("UTF-16");
			assertTrue(new TextLogFileReader(new Log4jTextParser(aLayout, aLayout), null).tryToRead(aFile, 0));
		} finally {
			ConfigHelper.updateCharset(aCharset);
		}
	}
}
