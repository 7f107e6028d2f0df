/*
 * Passes reads and skips through to a wrapped stream while counting the bytes they deliver. The
 * wrapped stream can be replaced, either keeping its position or starting again from zero.
 */
package net.calvevan.lumberjack4logs.io;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream {

	private InputStream inpStream;
	private long count;

	public CountingInputStream(final InputStream inputStream) {
		this.inpStream = inputStream;
	}

	public void setInputStream(final InputStream newInputStream, final boolean resetCount) throws IOException {
		close();
		this.inpStream = newInputStream;
		// unless the count is reset, skip the bytes already read from the previous stream
		final long skip = this.count;
		// The count restarts at zero and is rebuilt by the skip, so a short skip leaves it at the
		// bytes actually skipped; e.g. with 4096 bytes counted, the new stream skips 4096.
		this.count = 0;
		if (!resetCount) {
			skip(skip);
		}
	}

	@Override
	public int read() throws IOException {
		// A missing stream reads as the end of the stream, and a -1 result is not counted.
		int data = inpStream != null ? inpStream.read() : -1;
		if (data >= 0) {
			count++;
		}
		return data;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		int length = inpStream != null ? inpStream.read(buffer) : -1;
		if (length > 0) {
			count += length;
		}
		return length;
	}

	@Override
	public int read(byte[] buffer, final int offset, final int len) throws IOException {
		int length = inpStream != null ? inpStream.read(buffer, offset, len) : -1;
		if (length > 0) {
			count += length;
		}
		return length;
	}

	@Override
	public long skip(final long n) throws IOException {
		long bytesSkipped = inpStream != null ? inpStream.skip(n) : 0;
		if (bytesSkipped > 0) {
			count += bytesSkipped;
		}
		return bytesSkipped;
	}

	@Override
	public int available() throws IOException {
		return inpStream != null ? inpStream.available() : 0;
	}

	@Override
	public void close() {
		try {
			if (inpStream != null) {
				inpStream.close();
			}
		} catch (Exception e) {
			// ignored
		} finally {
			// Later reads return -1 and skips return 0 until setInputStream supplies a new stream.
			inpStream = null;
		}
	}

	public long getCount() {
		return count;
	}

}
