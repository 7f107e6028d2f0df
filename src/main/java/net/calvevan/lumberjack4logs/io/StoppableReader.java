/*
 * A Reader over a log file that can be told to stop just before a given text sample. read() first
 * returns chars held back from an earlier stop, then reads from a BufferedReader over a
 * LogInputStream, decoded with the configured charset. After stopPlease, each chunk read is
 * searched for the sample. When it is found, the text from the sample on is held back in
 * moreBuffer, and later reads return -1 until setFile re-initializes. Re-initializing makes the
 * held-back text the first thing read next.
 */
package net.calvevan.lumberjack4logs.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;

import net.calvevan.lumberjack4logs2.config.ConfigHelper;

public class StoppableReader extends Reader {

  private File file;
  private LogInputStream logInStream;
  private BufferedReader buffReader;
  /**
   * Written by stopPlease and read on every read call; stopped turns true only once the sample is
   * actually found in a chunk.
   */
  private volatile boolean stopFlag;
  private boolean stopped;
  private char [] startSample;
  /**
   * Collects chars from the found sample to the chunk's end; initialize moves them into moreReader
   * and empties this buffer.
   */
  private StringBuilder moreBuffer;
  private StringReader moreReader;
  private boolean ignoreClose;

  public StoppableReader(File file) throws IOException {
    moreBuffer = new StringBuilder();
    initialize(file, false);
  }

  public void setFile(File file) throws IOException {
    // For the same, still open file, the stream and buffered reader are reused. Otherwise new ones are opened.
    initialize(file, logInStream != null && this.file.equals(file));
  }

  private void initialize(File file, boolean fileUnchanged) throws IOException {
    this.file = file;
    stopFlag = false;
    stopped = false;
    startSample = null;
    if(fileUnchanged) {
      logInStream.setFile(file);
    }
    else {
      logInStream = new LogInputStream(file);
      buffReader = new BufferedReader(new InputStreamReader(logInStream, ConfigHelper.getCharset()));
    }
    moreReader = new StringReader(moreBuffer.toString());
    moreBuffer.setLength(0);
  }

  public void setIgnoreClose(boolean ignoreClose) {
    this.ignoreClose = ignoreClose;
  }

  public void closeFile() {
    if(logInStream != null) {
      logInStream.closeFile();
    }
  }

  public void stopPlease(String startSampleString) {
    // the sample is set first, as the reading thread uses it once it sees the flag
    startSample = startSampleString != null ? startSampleString.toCharArray() : null;
    stopFlag = startSample != null;
  }

  @Override
  public int read(char[] cbuf, int off, int len) throws IOException {
    if(stopped) {
      return -1;
    }
    // Math.max turns moreReader's -1 at its end into 0, so the file read fills the remaining len -
    // read1 slots.
    int read1 = Math.max(0, moreReader.read(cbuf, off, len));
    int read2 = buffReader.read(cbuf, off + read1, len - read1);
    // If held-back chars were read, a -1 or 0 from the file is dropped; -1 is returned only when
    // both sources give nothing.
    int cntRead = read1 > 0 ? (read2 > 0 ? read1 + read2 : read1) : read2;
    return cntRead - (stopFlag && cntRead > 0 ? checkStop(cbuf, off, cntRead) : 0);
  }

  /**
   * Tries start positions from the last one backward, so the last occurrence wins: for count 10
   * and sample "ab" found at i 6, chars 6 to 9 go to moreBuffer, 4 is returned and read reports 6
   * chars.
   */
  private int checkStop(char[] buffer, int startOffset, int count) {
    for(int i = count - startSample.length; i >= 0; --i) {
      stopped = true;
      for (int j = 0; j < startSample.length; j++) {
        if(startSample[j] != buffer[startOffset + i + j]) {
          stopped = false;
          break;
        }
      }
      if(stopped) {
        for (int j = i; j < count; j++) {
          moreBuffer.append(buffer[startOffset + j]);
        }
        break;
      }
    }
    return moreBuffer.length();
  }

  @Override
  public void close() throws IOException {
    // While ignoreClose is set nothing is closed; otherwise the fields are dropped, so getFile,
    // getCount and hasMore then give null, 0 and false.
    if(ignoreClose) {
      return;
    }
    if(buffReader !=null) {
      buffReader.close();
    }
    buffReader = null;
    logInStream = null;
  }

  public File getFile() { return logInStream != null ? logInStream.getFile() : null; }

  public long getCount() { return logInStream == null ? 0 : logInStream.getCount(); }

  public boolean hasMore() { return logInStream != null ? logInStream.hasMore() : false; }

  public void resetFile() {
    if(logInStream != null) {
      try {
        logInStream.resetFile();
      }
      catch(IOException e) {
        /* ignore */
      }
    }
  }

}
