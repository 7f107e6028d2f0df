/*
 * Loads log entries from a file of Java-serialized objects into the shared LoggingStore. read
 * wraps a LogInputStream in an ObjectInputStream limited by EVENT_FILTER and decides from the
 * first object whether the file holds LoggingEntry objects or log4j LoggingEvents, which
 * LogEntryCreator converts. It tags each entry with the file path, reports progress and appends
 * the entries the filter accepts. The two streams outlive a read call, so a later read can
 * continue through setFile; close drops them, and stopPlease, called from another thread, ends the
 * loop through the volatile flag.
 */
package net.calvevan.lumberjack4logs.io;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.filter.LoggingFilter;
import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;
import net.calvevan.lumberjack4logs.preferences.TimeResolutionHelper;

import org.apache.log4j.spi.LoggingEvent;

public class BinaryLogFileReader extends TypedLogFileReader {

	/** The classes a stream of logging entries or log4j logging events holds; no other class is read. */
	static final ObjectInputFilter EVENT_FILTER = ObjectInputFilter.Config.createFilter(
			"net.calvevan.lumberjack4logs.entry.LoggingEntry;net.calvevan.lumberjack4logs2.time.TimeStamp;"
					+ "org.apache.log4j.spi.LoggingEvent;org.apache.log4j.spi.ThrowableInformation;"
					+ "org.apache.log4j.spi.LocationInfo;java.lang.*;java.util.*;!*");

	private volatile boolean stopFlag;
	private LogInputStream logInStream;
	private ObjectInputStream objInStream;
	private FileProgressListener progressListener;
	/**
	 * Denominator for progress, kept at least as large as the byte count read so far.
	 */
	private long lastFileLength;

	public BinaryLogFileReader(final FileProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	@Override
	public String getType() {
		return "bin";
	}

	@Override
	public void stopPlease() {
		this.stopFlag = true;
	}

	@Override
	public void close() {
		try {
			if (this.objInStream != null) {
				this.objInStream.close();
			}
		} catch (IOException e) {
			// ignored
		} finally {
			this.objInStream = null;
			this.logInStream = null;
		}
	}

	/**
	 * Returns whether the first object in the file is a logging entry or a log4j logging event.
	 */
	@Override
	public boolean tryToRead(final File file, final int linesToSkip) {
		LogInputStream logStream = null;
		try {
			logStream = new LogInputStream(file);
			ObjectInputStream objStream = new ObjectInputStream(logStream);
			objStream.setObjectInputFilter(EVENT_FILTER);
			// An empty file, or a class rejected by EVENT_FILTER, throws here and the method
			// reports false.
			Object object = objStream.readObject();
			return object instanceof LoggingEntry || object instanceof LoggingEvent;
		} catch (Exception e) {
			// ignored
		} finally {
			if (logStream != null) {
				try {
					logStream.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		return false;
	}

	@Override
	public boolean read(final File file, final LoggingFilter filter, final int linesToSkip) {
		this.stopFlag = false;
		LoggingEntry entry = null;
		try {
			final LoggingStore loggingStore = LoggingStore.getInstance();
			// Keeps the object stream, which read its stream header when it was built, and only
			// points the byte stream at the new file.
			if (this.objInStream != null && this.logInStream != null) {
				this.logInStream.setFile(file);
			} else {
				this.logInStream = new LogInputStream(file);
				this.objInStream = new ObjectInputStream(logInStream);
				this.objInStream.setObjectInputFilter(EVENT_FILTER);
			}
			final String filename = file.getAbsolutePath();
			boolean isNativeFormat = false;
			boolean firstEntry = true;
			this.lastFileLength = 0;
			while (!this.stopFlag) {
				Object object = this.objInStream.readObject();
				if (firstEntry) {
					// The first object fixes the format for the whole file; a later object of the
					// other type fails its cast and ends the read through the error path.
					isNativeFormat = object instanceof LoggingEntry;
					firstEntry = false;
				}
				if (isNativeFormat) {
					entry = (LoggingEntry) object;
					TimeResolutionHelper.adjustTimeResolution(entry.getExtendedTimeStamp());
				} else {
					entry = LogEntryCreator.createLogEntry((LoggingEvent) object);
				}
				entry.setInputFilename(filename);
				final long readCount = this.logInStream.getCount();
				// Grows only when the read position passes it, then takes the larger of the
				// position and the current file size, e.g. 500 bytes read of a 2000-byte file
				// gives 2000, so progress stays at or below 1000.
				if (readCount > this.lastFileLength) {
					this.lastFileLength = Math.max(readCount, file.length());
				}
				updateProgressListener(this.lastFileLength, readCount, entry);
				if (filter.matches(entry)) {
					loggingStore.appendLoggingEntry(entry);
				}
			}
			return true;
		} catch (EOFException e) {
			return true;
		} catch (Exception e) {
			// entry is the last entry read, or null if the failure came before the first one.
			showErrorMessage(entry, e);
		} finally {
			if (this.logInStream != null) {
				// Closes only the file; the stream objects stay for a later read or reset.
				this.logInStream.closeFile();
			}
		}
		return false;
	}

	private void updateProgressListener(final long fileLength, final long readCount, final LoggingEntry entry) {
		if (this.progressListener != null) {
			// Progress is in thousandths, e.g. 1200 of 2000 bytes gives 600.
			final int value = (int) (1000.0 * readCount / fileLength);
			this.progressListener.update(value, entry.getExtendedTimeStamp());
		}
	}

	@Override
	public File getFile() {
		return this.logInStream != null ? this.logInStream.getFile() : null;
	}

	@Override
	public long getLastFileLength() {
		return this.lastFileLength;
	}

	@Override
	public boolean hasMore() {
		return this.logInStream != null ? this.logInStream.hasMore() : false;
	}

	@Override
	public void reset() {
		if (this.logInStream != null) {
			try {
				this.logInStream.resetFile();
				// The progress size is cleared only when the rewind succeeds.
				this.lastFileLength = 0;
			} catch (IOException e) {
				// ignored
			}
		}
	}

}
