/*
 * Loads log files on one background daemon thread and keeps a reader per loaded file, so later
 * calls can read entries added since. Callers hand over work with triggerTask, which stores files,
 * filter and listener in fields and raises hasWork. The run loop polls that flag, runs doWork and
 * only then clears it, so isBusy stays true for the whole task. With files given, each file's
 * format is found from its extension and then by probing binary, XML and the text parsers, and the
 * new readers are merged into lastReaders. Without files, every enabled reader in lastReaders
 * reads more.
 */
package net.calvevan.lumberjack4logs.io;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JOptionPane;

import net.calvevan.lumberjack4logs.filter.AlwaysTrueFilter;
import net.calvevan.lumberjack4logs.filter.LoggingFilter;

import org.apache.log4j.Logger;

/**
 * Background thread that reads binary, XML and plain text log files and keeps the readers of the loaded files, so
 * that more entries can be read from them later.
 */
public class LogFileReader extends Thread {
	private static final Logger LOGGER = Logger.getLogger(LogFileReader.class);

	/**
	 * Default number of leading lines a text parser may skip while probing; used for parsers that
	 * are not PlainTextParser2.
	 */
	private static final int MAX_LINES_TO_SKIP = 5;
	/**
	 * Shared zero-length array that stands for no readers, so lastReaders is never null.
	 */
	private static final TypedLogFileReader[] EMPTY_READERS = new TypedLogFileReader[0];

	private static List<PlainTextParser> textParsers;
	/**
	 * Maps a trimmed extension to its parser; when two parsers declare the same extension, the
	 * later one in plugin order wins because put replaces the entry.
	 */
	private static Map<String, PlainTextParser> textParserExtensions;
	/**
	 * Parser tried last, with no lines skipped, when every other format fails.
	 */
	private static PlainTextParser catchAllParser;

	private static LogFileReader instance;

	/**
	 * Readers of the loaded files; cleanupReaders and forgetReaders replace the whole array, and
	 * the accessor methods read it.
	 */
	private TypedLogFileReader[] lastReaders = EMPTY_READERS;
	/**
	 * Reader the worker thread is reading; stopPlease forwards to it, and provideReader may reuse
	 * it for the next read of the same type.
	 */
	private TypedLogFileReader currentReader;
	private File[] currentFiles;
	private LoggingFilter currentFilter;
	private FileProgressListener progressListener;

	/**
	 * Volatile because callers write these flags while the worker loop reads them.
	 */
	private volatile boolean stopFlag;
	private volatile boolean hasWork;

	static {
		// Parsers are collected once, when the class is initialised, before any instance exists.
		initializeTextParsers();
	}

	private static void initializeTextParsers() {
		textParsers = new ArrayList<PlainTextParser>();
		textParserExtensions = new HashMap<String, PlainTextParser>();

		for (PlainTextParser aParser : PluginLoader.getInstance().getPlugins()) {
			textParsers.add(aParser);
		}
		catchAllParser = PluginLoader.getInstance().getCatchAllParser();

		for (PlainTextParser aParser : textParsers) {
			String aExtension = aParser.getFileExtension().trim();
			if (aExtension != null && aExtension.length() > 0) {
				textParserExtensions.put(aExtension, aParser);
			}
		}
	}

	public List<String> getReaderFiles() {
		List<String> returnValue = new ArrayList<String>();

		for (TypedLogFileReader aReader : lastReaders) {
			returnValue.add(aReader.getFile().getAbsolutePath());
		}

		return returnValue;
	}

	public Map<String, Boolean> getReaderStates() {
		// LinkedHashMap keeps the order of lastReaders, so the states line up with getReaderFiles.
		Map<String, Boolean> returnValue = new LinkedHashMap<String, Boolean>();

		for (TypedLogFileReader aReader : lastReaders) {
			returnValue.put(aReader.getFile().getAbsolutePath(), aReader.isEnabled());
		}

		return returnValue;
	}

	public void setReaderStates(Map<String, Boolean> argStates) {
		String aPath = null;
		for (TypedLogFileReader aReader : lastReaders) {
			aPath = aReader.getFile().getAbsolutePath();
			// A path missing from the map leaves that reader's state unchanged; values must be
			// non-null because booleanValue is called on them.
			if (argStates.containsKey(aPath)) {
				aReader.setEnabled(argStates.get(aPath).booleanValue());
			}
		}
	}

	/**
	 * Closes and drops the readers of the given absolute file paths.
	 */
	public void forgetReaders(List<String> argForgetFiles) {
		// Counts the survivors; for example, three readers with one path in the list give
		// newLength 2, and the second loop copies the two non-null entries, in their old order,
		// into a new array.
		int newLength = lastReaders.length;
		for (int i = 0; i < lastReaders.length; i++) {
			if (argForgetFiles.contains(lastReaders[i].getFile().getAbsolutePath())) {
				lastReaders[i].close();
				lastReaders[i] = null;
				newLength--;
			}
		}

		if (newLength > 0) {
			TypedLogFileReader[] temp = new TypedLogFileReader[newLength];
			int j = 0;
			for (int i = 0; i < lastReaders.length; i++) {
				if (lastReaders[i] != null) {
					temp[j] = lastReaders[i];
					j++;
				}
			}

			lastReaders = temp;
		} else {
			lastReaders = EMPTY_READERS;
		}
	}

	public void forgetReaders() {
		for (int i = 0; i < lastReaders.length; i++) {
			lastReaders[i].close();
		}
		lastReaders = EMPTY_READERS;
	}

	public static LogFileReader getInstance() {
		// The first call creates and starts the thread; later calls return the same running
		// instance.
		if (instance == null) {
			instance = new LogFileReader();
			instance.start();
		}

		return instance;
	}

	private LogFileReader() {
		super();

		// Daemon, so the endless polling loop does not keep the JVM alive.
		setDaemon(true);
	}

	/**
	 * Schedules reading the given files, or reading more from the known readers if no files are given. Ignored while
	 * the previous task is still running.
	 */
	public synchronized void triggerTask(File[] argFiles, LoggingFilter argFilter, FileProgressListener argListener) {
		if (!hasWork) {
			// Clearing currentReader makes provideReader build a fresh reader for the first file;
			// null argFiles later selects loadMore.
			currentReader = null;
			currentFiles = argFiles;
			currentFilter = argFilter != null ? argFilter : new AlwaysTrueFilter();
			progressListener = argListener;
			stopFlag = false;
			hasWork = true;
		}
	}

	public boolean isBusy() {
		return hasWork;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		while (true) {
			// hasWork is cleared only after doWork returns, so until then triggerTask ignores new
			// requests.
			if (hasWork) {
				doWork();
				hasWork = false;
			}

			try {
				// Polling interval; a triggered task starts within about 250 ms.
				Thread.sleep(250);
			} catch (InterruptedException e) {
				// Interrupts are ignored and the loop continues, so the thread never ends on its
				// own.
				;
			}
		}
	}

	private void doWork() {
		if (currentFiles != null) {
			cleanupReaders(loadNew());
		} else {
			loadMore();
		}
	}

	private TypedLogFileReader[] loadNew() {
		List<TypedLogFileReader> aReaders = new ArrayList<TypedLogFileReader>();

		for (int i = 0; i < currentFiles.length; i++) {
			readFile(currentFiles[i], currentFilter);
			// readFile leaves a reader in currentReader only on success, because
			// closeCurrentReader clears it on failure; non-null therefore means the file loaded.
			if (currentReader != null) {
				currentReader.setEnabled(true);
				aReaders.add(currentReader);
				// Cleared so provideReader cannot reuse this reader for the next file; otherwise a
				// second file of the same type would be read into the reader already collected.
				currentReader = null;
			}

			// Checked after each file, so a stop takes effect between files; the file in progress
			// is stopped through currentReader.stopPlease.
			if (stopFlag) {
				break;
			}
		}

		return aReaders.toArray(new TypedLogFileReader[aReaders.size()]);
	}
	
	private void loadMore() {
		for (int i = 0; i < lastReaders.length; i++) {
			// Kept in currentReader so readMore works on it and stopPlease can reach it; disabled
			// readers are skipped.
			currentReader = lastReaders[i];
			if (currentReader.isEnabled()) {
				currentReader.checkForReset();
				if (currentReader.hasMore()) {
					readMore(currentFilter);
				}
			}

			if (stopFlag) {
				break;
			}

			currentReader = null;
		}
	}

	/**
	 * Merges the new readers into the known ones; an old reader for a file that was read again is closed.
	 */
	private void cleanupReaders(TypedLogFileReader[] argNewReaders) {
		List<TypedLogFileReader> aTemp = new ArrayList<TypedLogFileReader>();

		String aFilePath = null;
		boolean aKeepFlag;
		// Example: old readers for a.log and b.log and new ones for b.log and c.log give a kept,
		// the old b closed, and the result a, new b, c, with kept old readers first and new ones
		// after.
		for (int i = 0; i < lastReaders.length; i++) {
			if (lastReaders[i] != null && lastReaders[i].getFile() != null) {
				aFilePath = lastReaders[i].getFile().getAbsolutePath();
				aKeepFlag = true;
				for (TypedLogFileReader aReader : argNewReaders) {
					if (aReader != null && aReader.getFile() != null && aFilePath.equals(aReader.getFile().getAbsolutePath())) {
						aKeepFlag = false;
						break;
					}
				}

				if (aKeepFlag) {
					aTemp.add(lastReaders[i]);
				} else {
					lastReaders[i].close();
				}
			}

			lastReaders[i] = null;
		}

		for (int i = 0; i < argNewReaders.length; i++) {
			if (argNewReaders[i] != null && argNewReaders[i].getFile() != null) {
				aTemp.add(argNewReaders[i]);
			}

			argNewReaders[i] = null;
		}

		lastReaders = aTemp.isEmpty() ? EMPTY_READERS : aTemp.toArray(new TypedLogFileReader[aTemp.size()]);
	}

	public void stopPlease() {
		stopFlag = true;
		if (currentReader != null) {
			currentReader.stopPlease();
		}
	}

	private void closeCurrentReader() {
		if (currentReader != null) {
			currentReader.close();
		}
		currentReader = null;
	}

	public boolean isMoreEnabled() {
		boolean returnValue = false;

		for (TypedLogFileReader aReader : lastReaders) {
			// Only checks for an enabled reader with a file; unlike hasMore it asks no reader
			// about unread data.
			if (aReader.isEnabled() && aReader.getFile() != null) {
				returnValue = true;
				break;
			}
		}

		return returnValue;
	}

	public boolean hasMore() {
		boolean returnValue = false;

		for (TypedLogFileReader aReader : lastReaders) {
			if (aReader.isEnabled()) {
				// Same checkForReset-then-hasMore order as loadMore; stops at the first enabled
				// reader that has more.
				aReader.checkForReset();
				if (aReader.hasMore()) {
					returnValue = true;
					break;
				}
			}
		}

		return returnValue;
	}

	private void readFile(File argFile, LoggingFilter argFilter) {
		if (argFile == null) {
			showErrorMessage("Error in input. File is null.");
			return;
		}

		LOGGER.info("Reading " + argFile.getAbsolutePath() + " ...");

		// Lowercased with the default locale, so LOG.XML matches "xml".
		String aName = argFile.getName().toLowerCase(Locale.getDefault());
		boolean aSuccessFlag = false;

		String anExtension = "";
		// Text after the last dot: "app.log.xml" gives "xml"; a name with no dot or ending in a
		// dot gives "", which skips the extension step.
		int anIndex = aName.lastIndexOf('.');
		if (anIndex >= 0 && anIndex < aName.length() - 1) {
			anExtension = aName.substring(anIndex + 1);
		}

		PlainTextParser aTextParser;

		// first try the format suggested by the file extension
		if (anExtension.length() > 0) {
			// A matching extension still needs its probe to pass; otherwise the full probing below
			// runs.
			if ("bin".equals(anExtension) && isBinaryFile(argFile)) {
				aSuccessFlag = readBinaryFile(argFile, argFilter);
			} else if ("xml".equals(anExtension) && isXMLFile(argFile)) {
				aSuccessFlag = readXMLFile(argFile, argFilter);
			} else {
				aTextParser = textParserExtensions.get(anExtension);
				if (aTextParser != null) {
					if (isTextFile(argFile, aTextParser, 0)) {
						aSuccessFlag = readTextFile(argFile, argFilter, aTextParser, 0);
					}
				}
			}
		}

		if (!aSuccessFlag) {
			if (isBinaryFile(argFile)) {
				aSuccessFlag = readBinaryFile(argFile, argFilter);
			} else {
				if (isXMLFile(argFile)) {
					aSuccessFlag = readXMLFile(argFile, argFilter);
				} else {
					// try all text parsers, skipping one more leading line per round
					int aCount = 0;
					boolean aDoMoreFlag = true;

					// Each round tries every parser whose skip limit is at least aCount, skipping
					// aCount lines, and the first parser whose probe passes is read. Another round
					// runs only if some parser allows more than aCount; with only default limits
					// of 5, rounds run for aCount 0 to 5, six in all.
					while (!aSuccessFlag && aDoMoreFlag) {
						aDoMoreFlag = false;

						for (PlainTextParser aParser : textParsers) {
							int aMaxLinesToSkip;
							if (aParser instanceof PlainTextParser2) {
								aMaxLinesToSkip = ((PlainTextParser2) aParser).getMaxLinesToSkip();
							} else {
								aMaxLinesToSkip = MAX_LINES_TO_SKIP;
							}
							aDoMoreFlag = aDoMoreFlag || aMaxLinesToSkip > aCount;
							if (aCount <= aMaxLinesToSkip) {
								if (isTextFile(argFile, aParser, aCount)) {
									aSuccessFlag = readTextFile(argFile, argFilter, aParser, aCount);
									break;
								}
							}
						}

						aCount++;
					}

					if (!aSuccessFlag && isTextFile(argFile, catchAllParser, 0)) {
						aSuccessFlag = readTextFile(argFile, argFilter, catchAllParser, 0);
					}
				}
			}
		}

		if (aSuccessFlag) {
			LOGGER.info("... done");
		} else {
			showErrorMessage("Could not read/parse File \"" + argFile.getPath() + "\".");
			// On failure the reader is closed and currentReader becomes null, so loadNew skips
			// this file.
			closeCurrentReader();
		}
	}

	private void readMore(LoggingFilter argFilter) {
		File aFile = currentReader.getFile();

		LOGGER.info("Reading more from " + aFile.getAbsolutePath() + " ...");

		boolean aSuccessFlag = currentReader.readMore(argFilter);

		if (aSuccessFlag) {
			LOGGER.info("... done");
		} else {
			showErrorMessage("Could not read/parse File \"" + aFile.getPath() + "\".");
			closeCurrentReader();
		}
	}

	private void showErrorMessage(String argMessage) {
		LOGGER.error(argMessage);
		// showMessageDialog blocks the calling worker thread until the dialog is dismissed, so the
		// task waits meanwhile.
		JOptionPane.showMessageDialog(null, argMessage, "Error Reading File", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Probes use a throwaway reader with no lines skipped and leave currentReader untouched.
	 */
	private boolean isBinaryFile(File argFile) {
		Runtime.getRuntime().gc();
		BinaryLogFileReader aReader = new BinaryLogFileReader(progressListener);
		return aReader.tryToRead(argFile, 0);
	}

	private boolean isXMLFile(File argFile) {
		Runtime.getRuntime().gc();
		XMLLogFileReader aReader = new XMLLogFileReader(progressListener);
		return aReader.tryToRead(argFile, 0);
	}

	private boolean isTextFile(File argFile, PlainTextParser argParser, int argLinesToSkip) {
		Runtime.getRuntime().gc();
		TextLogFileReader aReader = new TextLogFileReader(argParser, progressListener);
		return aReader.tryToRead(argFile, argLinesToSkip);
	}

	private boolean readBinaryFile(File argFile, LoggingFilter argFilter) {
		Runtime.getRuntime().gc();
		// provideReader leaves a reader in currentReader; it reads the file and stays there for
		// loadNew to collect.
		provideReader("bin", null);
		return currentReader.read(argFile, argFilter, 0);
	}

	private boolean readXMLFile(File argFile, LoggingFilter argFilter) {
		Runtime.getRuntime().gc();
		provideReader("xml", null);
		return currentReader.read(argFile, argFilter, 0);
	}

	private boolean readTextFile(File argFile, LoggingFilter argFilter, PlainTextParser argParser, int argLinesToSkip) {
		Runtime.getRuntime().gc();
		// The type key contains the parser title, so text readers for different parsers get
		// different keys.
		provideReader("txt-" + (argParser != null ? argParser.getTitle() : "<unknown>"), argParser);
		return currentReader.read(argFile, argFilter, argLinesToSkip);
	}

	/**
	 * Reuses the current reader if it has the given type and text parser, otherwise replaces it by a new one.
	 */
	private void provideReader(String argTypeKey, PlainTextParser argParser) {
		LOGGER.info("type = " + argTypeKey);
		// The reader is reused only with the same type key and, when a parser is given, the same
		// parser instance (compared by identity); otherwise it is closed first.
		if (currentReader != null && (!argTypeKey.equals(currentReader.getType())
				|| argParser != null && ((TextLogFileReader) currentReader).getParser() != argParser)) {
			currentReader.close();
			currentReader = null;
		}

		if (currentReader == null) {
			if ("bin".equals(argTypeKey)) {
				currentReader = new BinaryLogFileReader(progressListener);
			} else if ("xml".equals(argTypeKey)) {
				currentReader = new XMLLogFileReader(progressListener);
			} else {
				currentReader = new TextLogFileReader(argParser, progressListener);
			}
		}
	}
}
