/*
 * Gives readers one byte stream over a log file while a counter tracks bytes taken from the file
 * itself. The chain is the file stream, a shared CountingInputStream, gzip or all-entries zip
 * decoding chosen by file name, and a buffer; getCount and hasMore read that counter, so they
 * measure file bytes, not decoded ones. setFile on the same open file swaps only the stream under
 * the counter and keeps the outer layers, while resetFile or another file rebuilds the chain.
 */
package net.calvevan.lumberjack4logs.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

/**
 * Input stream over a log file that unpacks .gz, .zip and .jar files and counts the bytes read from the file.
 */
public class LogInputStream extends InputStream {
	private static final Logger LOGGER = Logger.getLogger(LogInputStream.class);

	private File file;
	private CountingInputStream countInStream;
	private InputStream inpStream;

	public LogInputStream(File argFile) throws IOException {
		file = argFile;
		// No counter yet, so getCountingInputStream builds a new one for this file.
		countInStream = null;
		inpStream = getBufferedInputStream();
	}

	/**
	 * For the same, still open file only the underlying file stream is replaced; otherwise a new stream is built.
	 */
	public void setFile(File argFile) throws IOException {
		// File.equals compares the abstract pathnames.
		boolean aSameFileFlag = file.equals(argFile);

		file = argFile;
		if (aSameFileFlag && inpStream != null && countInStream != null) {
			// inpStream and the decoding layers stay; only the source under the counter is
			// replaced.
			countInStream.setInputStream(getFileInputStream(), false);
		} else {
			closeFile();
			// Cleared so the rebuilt chain gets a new counter starting at 0.
			countInStream = null;
			inpStream = getBufferedInputStream();
		}
	}

	public void closeFile() {
		if (countInStream != null) {
			countInStream.close();
		}
	}

	public void resetFile() throws IOException {
		// close nulls both streams, so setFile takes the rebuild branch: the file is reopened from
		// its start and the count restarts at 0.
		close();
		setFile(file);
	}

	public File getFile() {
		return file;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException {
		return inpStream.read();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#read(byte[])
	 */
	@Override
	public int read(byte[] argBuffer) throws IOException {
		return inpStream.read(argBuffer);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] argBuffer, int argOffset, int argLength) throws IOException {
		return inpStream.read(argBuffer, argOffset, argLength);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#skip(long)
	 */
	@Override
	public long skip(long argSkipCount) throws IOException {
		return inpStream.skip(argSkipCount);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#available()
	 */
	@Override
	public int available() throws IOException {
		return inpStream.available();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#close()
	 */
	@Override
	public void close() throws IOException {
		// Afterwards inpStream is null, so reading needs setFile or resetFile first.
		inpStream.close();
		inpStream = null;
		countInStream = null;
	}

	private InputStream getBufferedInputStream() throws IOException {
		return new BufferedInputStream(getInputStream());
	}

	private InputStream getInputStream() throws IOException {
		String aFileName = file.getName().toLowerCase(Locale.getDefault());

		// Case-insensitive: "app.LOG.GZ" is gunzipped, and .jar files are read as zip.
		if (aFileName.endsWith(".gz")) {
			return new GZIPInputStream(getCountingInputStream());
		} else if (aFileName.endsWith(".zip") || aFileName.endsWith(".jar")){
			return new AllEntriesZipInputStream(new ZipInputStream(getCountingInputStream()));
		} else {
			return getCountingInputStream();
		}
	}

	private CountingInputStream getCountingInputStream() throws FileNotFoundException {
		// Created once per chain and shared, so getCount reads the same counter the decoding
		// layers pull from.
		if (countInStream == null) {
			countInStream = new CountingInputStream(getFileInputStream());
		}
		return countInStream;
	}

	private InputStream getFileInputStream() throws FileNotFoundException {
		return new FileInputStream(file);
	}

	/**
	 * Reads all file entries of a zip stream one after another as one stream.
	 */
	private class AllEntriesZipInputStream extends FilterInputStream {
		ZipInputStream mZis;

		public AllEntriesZipInputStream(ZipInputStream argIn) {
			super(argIn);
			mZis = argIn;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.io.FilterInputStream#read()
		 */
		@Override
		public int read() throws IOException {
			// ZipInputStream returns -1 at the end of each entry and before any entry is opened,
			// so -1 moves on; the first read thus opens the first entry, and -1 reaches the caller
			// only after the last entry.
			int aValue = super.read();
			while (aValue == -1 && getNextFileEntry() != null) {
				aValue = super.read();
			}
			return aValue;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.io.FilterInputStream#read(byte[])
		 */
		@Override
		public int read(byte[] argB) throws IOException {
			int aValue = super.read(argB);
			while (aValue == -1 && getNextFileEntry() != null) {
				aValue = super.read(argB);
			}
			return aValue;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.io.FilterInputStream#read(byte[], int, int)
		 */
		@Override
		public int read(byte[] argB, int argOff, int argLen) throws IOException {
			int aValue = super.read(argB, argOff, argLen);
			while (aValue == -1 && getNextFileEntry() != null) {
				aValue = super.read(argB, argOff, argLen);
			}
			return aValue;
		}

		/**
		 * Moves to the next entry that is not a directory.
		 */
		private ZipEntry getNextFileEntry() throws IOException {
			ZipEntry aNextEntry = mZis.getNextEntry();
			while (aNextEntry != null && aNextEntry.isDirectory()) {
				aNextEntry = mZis.getNextEntry();
			}

			if (aNextEntry != null) {
				LOGGER.info("Inflating " + aNextEntry.getName());
			}
			return aNextEntry;
		}
	}

	public long getCount() {
		// 0 until a counter exists.
		return countInStream == null ? 0 : countInStream.getCount();
	}

	public boolean hasMore() {
		// The counter sits below the buffer, so it includes read-ahead bytes; a 1000-byte file
		// with 600 counted gives true, and it turns false once the count reaches the length or
		// there is no counter.
		return countInStream != null && file != null ? countInStream.getCount() < file.length() : false;
	}
}
