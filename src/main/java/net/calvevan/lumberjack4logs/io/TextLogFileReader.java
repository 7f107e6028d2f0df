/*
 * Reads a text log file into the LoggingStore through a PlainTextParser. tryToRead probes a file
 * with a separate parser instance: it checks whether the first non-blank line after some skipped
 * lines suits the parser. read turns up to linesToSkip leading lines into plain entries. It then
 * feeds every further line to the parser and drains getEntry after each one, filtering entries,
 * storing them and reporting progress. The stream and BufferedReader outlive a read call, so a
 * later call continues where the previous one ended; stopPlease ends the loops from outside.
 */
package net.calvevan.lumberjack4logs.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.filter.LoggingFilter;
import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;
import net.calvevan.lumberjack4logs2.config.ConfigHelper;

public class TextLogFileReader extends TypedLogFileReader {

  /**
   * Used only by tryToRead, so probing does not reset the parser that read relies on, unless no
   * separate instance can be created.
   */
  private PlainTextParser trialParser;
  private PlainTextParser parser;
  private volatile boolean stopFlag;
  private LogInputStream logInStream;
  private BufferedReader buffReader;
  private FileProgressListener progressListener;
  private long lastFileLength;

  public TextLogFileReader(PlainTextParser parser, FileProgressListener progressListener) {
    this.parser = parser;
    this.progressListener = progressListener;
  }

  @Override
  public String getType() {
    return "txt-" + (parser != null ? parser.getTitle() : "???");
  }

  @Override
  public void stopPlease() {
    stopFlag = true;
  }

  @Override
  public void close() {
    try {
      if (buffReader != null) {
        buffReader.close();
      }
    } catch (IOException e) {

    } finally {
      buffReader = null;
      logInStream = null;
    }
  }

  @Override
  public boolean tryToRead(File file, int maxLinesToSkip) {
    // Reads the first line, then skips maxLinesToSkip more lines and any blank ones: with 2, line
    // three or the next non-blank line is tested. End of file or an IOException gives false.
    boolean isFirstLineAppropriate = false;
    PlainTextParser parser = getTrialParser();
    parser.reset(file.getAbsolutePath());
    BufferedReader buffReader = null;
    try {
      buffReader = new BufferedReader(new InputStreamReader(new LogInputStream(file), ConfigHelper.getCharset()));
      String line = buffReader.readLine();
      int cntSkippedLines = 0;
      while (line != null && cntSkippedLines < maxLinesToSkip) {
        line = buffReader.readLine();
        cntSkippedLines++;
      }
      while (line != null && line.trim().isEmpty()) {
        line = buffReader.readLine();
      }
      if (line != null && !line.trim().isEmpty()) {
        isFirstLineAppropriate = parser.isFirstLineAppropriate(line);
      }
    } catch (IOException e) {

    } finally {
      if (buffReader != null) {
        try {
          buffReader.close();
        } catch (IOException e) {

        }
      }
    }
    return isFirstLineAppropriate;
  }

  private PlainTextParser getTrialParser() {
    if (trialParser == null) {
      try {
        // Needs an accessible no-argument constructor; any failure leaves trialParser null.
        trialParser = parser.getClass().newInstance();
      } catch (Exception e) {

      }
    }
    if (trialParser == null) {
      // Falling back means tryToRead will reset the shared parser, so the reader is closed; the
      // next read then reopens the file and resets the parser again.
      close();
      return parser;
    }
    return trialParser;
  }

  @Override
  public boolean read(File inFile, LoggingFilter filter, int linesToSkip) {
    stopFlag = false;
    boolean isAppropriateTxtFormat = true;
    boolean headerFilterFlag = true;
    boolean hasMoreLines = true;
    LoggingEntry logEntry = null;
    try {
      String filename = inFile.getAbsolutePath();
      // A still-open reader is continued, with the stream switched to inFile and the parser left
      // as is; only a fresh start resets the parser and opens new streams.
      if (buffReader != null && logInStream != null) {
        logInStream.setFile(inFile);
      } else {
        parser.reset(filename);
        logInStream = new LogInputStream(inFile);
        buffReader = new BufferedReader(new InputStreamReader(logInStream, ConfigHelper.getCharset()));
      }
      LoggingStore store = LoggingStore.getInstance();
      int cntLines = 0;
      // First phase: up to linesToSkip non-blank lines become single-line entries without the
      // parser. Blank lines are skipped but still counted, and a null line ends reading.
      while (!stopFlag && hasMoreLines && cntLines < linesToSkip) {
        String line = buffReader.readLine();
        if (line != null && (!headerFilterFlag || !line.trim().isEmpty())) {
          logEntry = LogEntryCreator.createLogEntry(line);
          logEntry.setInputFilename(filename);
          if (filter.matches(logEntry)) {
            store.appendLoggingEntry(logEntry);
          }
        }
        hasMoreLines = line != null;
        cntLines++;
      }
      lastFileLength = 0;
      while (!stopFlag && hasMoreLines) {
        String line = buffReader.readLine();
        // Blank lines are dropped only until the first non-blank line; after that every line, the
        // final null included, reaches addLine. The null lets the parser emit its last buffered
        // event before the loop ends.
        if (!headerFilterFlag || line == null || !line.trim().isEmpty()) {
          headerFilterFlag = false;
          // Only the result of the last addLine call is returned.
          isAppropriateTxtFormat = parser.addLine(line);
          logEntry = parser.getEntry();
          while (logEntry != null) {
            logEntry.setInputFilename(filename);
            long currFileLength = logInStream.getCount();
            // lastFileLength only grows; with 500 bytes read from a 2000-byte file, the listener
            // gets 1000 * 500 / 2000 = 250.
            if (currFileLength > lastFileLength) {
              lastFileLength = Math.max(currFileLength, inFile.length());
            }
            updateProgressListener(lastFileLength, currFileLength, logEntry);
            if (filter.matches(logEntry)) {
              store.appendLoggingEntry(logEntry);
            }
            logEntry = parser.getEntry();
          }
          hasMoreLines = line != null;
        }
      }
      return isAppropriateTxtFormat;
    } catch (IOException e) {
      showErrorMessage(logEntry, e);
    } finally {
      // Only the file is closed; buffReader and logInStream are kept, so the next read takes the
      // continuation branch.
      if (logInStream != null) {
        logInStream.closeFile();
      }
    }
    return false;
  }

  private void updateProgressListener(long lastFileLength, long currFileLength, LoggingEntry logEntry) {
    if (progressListener != null) {
      progressListener.update((int)(1000.0 * currFileLength / lastFileLength), logEntry.getExtendedTimeStamp());
    }
  }

  PlainTextParser getParser() {
    return parser;
  }

  @Override
  public File getFile() {
    return logInStream != null ? logInStream.getFile() : null;
  }

  @Override
  public long getLastFileLength() {
    return lastFileLength;
  }

  @Override
  public boolean hasMore() {
    return logInStream != null ? logInStream.hasMore() : false;
  }

  @Override
  public void reset() {
    if (logInStream != null) {
      try {
        logInStream.resetFile();
        lastFileLength = 0;
      } catch (IOException e) {
        /* ignore */
      }
    }
  }

}
