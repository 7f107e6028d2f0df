package net.calvevan.lumberjack4logs.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.filter.LoggingFilter;
import net.calvevan.lumberjack4logs.filter.LoggingFilterListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A parser named in a plugin jar is tried before the catch-all parser, so a file in its format is read through it;
 * each parser reads with its own layout, also where titles are alike.
 */
public class PluginLoaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pluginJarParserReadsItsFormat() throws Exception {
		File aPlugins = folder.newFolder("plugins");
		writePluginJar(new File(aPlugins, "tiny.jar"));
		PluginLoader aLoader = new PluginLoader(aPlugins);
		List<PlainTextParser> aParsers = aLoader.getPlugins();
		assertEquals(TinyPluginParser.class.getName(), aParsers.get(aParsers.size() - 1).getClass().getName());

		File aLog = folder.newFile("tiny.log");
		Files.write(aLog.toPath(), "INFO#first.logger#hello\nWARN#second#bye\n".getBytes(StandardCharsets.UTF_8));
		List<LoggingEntry> aRead = read(aLoader, aLog);
		assertEquals(2, aRead.size());
		assertEquals("WARN", aRead.get(1).getLevel().toString());
		assertEquals("second", aRead.get(1).getLoggerName());
		assertEquals("bye", aRead.get(1).getRenderedMessage());
	}

	@Test
	public void parsersOfTheSameTitleReadWithTheirOwnLayouts() throws Exception {
		PluginLoader aLoader = new PluginLoader(folder.newFolder("plugins"));
		// both untitled: the first takes the first line but fails on the second, which the other takes
		aLoader.getPlugins().add(new Log4jTextParser(null, "%p %m [%t]%n"));
		aLoader.getPlugins().add(new Log4jTextParser(null, "%m%n"));
		File aLog = folder.newFile("two.log");
		Files.write(aLog.toPath(), "INFO hi [main]\nmore text\n".getBytes(StandardCharsets.UTF_8));
		List<LoggingEntry> aRead = read(aLoader, aLog);
		assertEquals("more text", aRead.get(aRead.size() - 1).getRenderedMessage());
	}

	/** Reads the file through the reader thread with the parsers of the given loader; returns the entries read. */
	private static List<LoggingEntry> read(PluginLoader argLoader, File argLog) throws Exception {
		final List<LoggingEntry> aRead = new ArrayList<LoggingEntry>();
		LoggingFilter aRecorder = new LoggingFilter() {
			@Override
			public boolean matches(LoggingEntry argEntry) {
				aRead.add(argEntry);
				return false;
			}

			@Override
			public void addLoggingFilterListener(LoggingFilterListener argListener) {
			}

			@Override
			public void removeLoggingFilterListener(LoggingFilterListener argListener) {
			}
		};

		// the reader thread takes its parsers from the loader instance, as read at the program's start
		Field aInstance = PluginLoader.class.getDeclaredField("instance");
		aInstance.setAccessible(true);
		Method aInitialize = LogFileReader.class.getDeclaredMethod("initializeTextParsers");
		aInitialize.setAccessible(true);
		Object aDefault = aInstance.get(null);
		LogFileReader aReader = null;
		try {
			aInstance.set(null, argLoader);
			aInitialize.invoke(null);
			aReader = LogFileReader.getInstance();
			aReader.triggerTask(new File[] { argLog }, aRecorder, null);
			for (int i = 0; i < 100 && aReader.isBusy(); i++) {
				Thread.sleep(100);
			}
		} finally {
			if (aReader != null) {
				aReader.forgetReaders(Collections.singletonList(argLog.getAbsolutePath()));
			}
			aInstance.set(null, aDefault);
			aInitialize.invoke(null);
		}
		return aRead;
	}

	private static void writePluginJar(File argJar) throws Exception {
		String aClassFile = TinyPluginParser.class.getName().replace('.', '/') + ".class";
		try (JarOutputStream aOut = new JarOutputStream(new FileOutputStream(argJar));
				InputStream aClassBytes = TinyPluginParser.class.getClassLoader().getResourceAsStream(aClassFile)) {
			aOut.putNextEntry(new ZipEntry("META-INF/services/" + PlainTextParser.class.getName()));
			aOut.write((TinyPluginParser.class.getName() + "\n").getBytes(StandardCharsets.UTF_8));
			aOut.putNextEntry(new ZipEntry(aClassFile));
			aClassBytes.transferTo(aOut);
		}
	}
}
