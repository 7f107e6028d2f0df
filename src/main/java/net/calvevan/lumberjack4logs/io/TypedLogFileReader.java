package net.calvevan.lumberjack4logs.io;

import java.io.File;

import javax.swing.JOptionPane;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.filter.LoggingFilter;
import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

import org.apache.log4j.Logger;

/**
 * This abstract class is base of all classes that are able to provide
 * {@link LoggingEntry}s from their implementation-specific files.
 * 
 * @see XMLLogFileReader
 */
public abstract class TypedLogFileReader {
  /**
   * Flag signaling whether readers of this type are enabled to read files.
   * 
   * @see #isEnabled()
   * @see #setEnabled(boolean)
   */
  private boolean enabled = true;

  /**
   * Return <code>true</code> if this reader is allowed to read files. By
   * default all readers are enabled, <code>true</code> is returned.
   * 
   * @return flag stating whether this reader is enabled
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Sets the flag determining whether this reader is enabled to read files.
   * 
   * @param value
   *          flag to set this reader to enable/disable
   */
  public void setEnabled(final boolean value) {
    enabled = value;
  }

  /**
   * Returns a String representing the type of this Reader.
   * 
   * @return <code>String</code> representation of this reader's type
   */
  public abstract String getType();

  /**
   * Tries to read the given <code>file</code> to recognize whether it has the
   * format handled by this reader.
   * 
   * @param file
   *          the file to check
   * @param linesToSkip
   *          the number of lines at the start of the file skipped before the format is tested
   * @return <code>true</code> if the file's format has been recognized,
   *         <code>false</code> else
   */
  public abstract boolean tryToRead(File file, int linesToSkip);

  /**
   * Reads the given <code>file</code> and passes the contained
   * <code>LoggingEntry</code>s to the {@link LoggingStore}.
   * 
   * @param file
   *          the file to read
   * @param filter
   *          the filter active during file reading
   * @param linesToSkip
   *          the number of lines at the start of the file taken as plain lines, without parsing
   * @return <code>true</code> if the reader has successfully read the file,
   *         <code>false</code> else
   */
  public abstract boolean read(File file, LoggingFilter filter, int linesToSkip);

  /**
   * Reads the current file again via
   * {@link #read(File, LoggingFilter, int)} with no lines to skip.
   * 
   * @param filter
   *          the filter active during file reading
   * @return the result of {@link #read(File, LoggingFilter, int)}
   */
  public boolean readMore(final LoggingFilter filter) {
    // Rereads the file that is currently open rather than a new one; getFile() returns null when
    // none is open.
    return read(getFile(), filter, 0);
  }

  /**
   * Asks the reader to stop reading the current file.
   * 
   * @see #hasMore()
   */
  public abstract void stopPlease();

  /**
   * Closes the file the reader is currently reading.
   */
  public abstract void close();

  /**
   * Returns the file currently read by this instance of
   * <code>TypedLogFileReader</code>, or <code>null</code> if currently no
   * file is open.
   * 
   * @return file the file that is currently read
   */
  public abstract File getFile();

  /**
   * Returns the file's length as known after the last invocation of
   * {@link #read(File, LoggingFilter, int)}.
   * 
   * @return file's length at the last read
   */
  public abstract long getLastFileLength();

  /**
   * Checks whether the reader is done with the current file and has read it
   * completely.
   * 
   * @return <code>true</code> if the file has not been completely read yet,
   *         <code>false</code> else
   * @see #stopPlease()
   */
  public abstract boolean hasMore();

  /**
   * Calls {@link #reset()} if the current file has become shorter than half
   * of the length that was read last time.
   */
  public void checkForReset() {
    final File lastFile = getFile();
    final long lastLength = getLastFileLength();
    // With no file open or nothing read yet, there is no earlier length to compare with.
    if (lastFile != null && lastLength > 0) {
      final long fileLength = lastFile.length();
      // Integer division halves the last length. A file last read at 1000 bytes is reset once it
      // shrinks below 500, for example to 400. A current length of 0, which File.length() also
      // returns for a missing file, never triggers a reset. A last length of 1 halves to 0, so it
      // can never trigger one either.
      if (fileLength > 0 && fileLength < lastLength / 2) {
        reset();
      }
    }
  }

  /**
   * Resets the reading state of this reader for the current file.
   * 
   * @see #checkForReset()
   */
  public abstract void reset();

  /**
   * Shows a standard message "Error in input of type ... could not be read."
   * for the given <code>exception</code>, logs it and adds a
   * {@link LoggingEntry} to the current {@link LoggingStore}.
   * 
   * @param lastEntry
   *          the last entry, used to retrieve the time stamp, may be
   *          <code>null</code>
   * @param exception
   *          the exception that occured
   */
  protected void showErrorMessage(final LoggingEntry lastEntry,
    final Exception exception) {
    final File file = getFile();
    // Falls back to a placeholder so the message can still be built when no file is open.
    final String fileName = file != null ? file.getPath() : "<unknown>";
    final String typeName = getType() != null ? getType() : "<unknown>";
    final String msg = "Error in input of type \""
      + typeName + "\". File \"" + fileName + "\" could not be read.";
    // The entry is stored and logged before the dialog opens, because showMessageDialog blocks the
    // calling thread until the user dismisses it.
    appendFatalMessageToLoggingStore(lastEntry, msg, exception);
    Logger.getLogger(getClass()).error(msg, exception);
    JOptionPane.showMessageDialog(null, msg, "Error Reading File",
      JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Appends a FATAL entry with the given message and the
   * <code>Exception</code>'s stack trace to the {@link LoggingStore}, marked
   * with the absolute path of the current file.
   * 
   * @param entry
   *          entry whose time stamp is used, or <code>null</code> for the
   *          current time
   * @param msg
   *          the message to set the log entry to
   * @param exception
   *          the exception that occured
   */
  private void appendFatalMessageToLoggingStore(final LoggingEntry entry,
    final String msg, final Exception exception) {
    final File file = getFile();
    final String absolutePath = file != null ? file.getAbsolutePath()
      : "<unknown>";
    // Using the last entry's time stamp places the error next to the entry where reading stopped.
    // Without a last entry the current time is used.
    final LoggingEntry fatalEntry = LogEntryCreator.createLogEntry(entry != null
      ? entry.getExtendedTimeStamp()
      : new TimeStamp(),
      "FATAL", "LumberJack." + getClass().getName(),
      "LumberJack." + Thread.currentThread().getName(), "LumberJack",
      "LumberJack - FATAL ERROR:\n\t" + msg, exception2StringArray(exception));
    // Uses the same absolute path form that XMLFileHandler sets on the entries it reads, so the
    // error is attributed to the same input file.
    fatalEntry.setInputFilename(absolutePath);
    LoggingStore.getInstance().appendLoggingEntry(fatalEntry);
  }

  /**
   * Converts the given <code>Exception</code>'s stack trace to a String array
   * to be used with {@link LoggingEntry}s.
   * 
   * @param exception
   *          <code>Exception</code> to convert
   * @return exception's stack trace as String array, or <code>null</code> if
   *         <code>exception</code> is <code>null</code>
   */
  private String[] exception2StringArray(final Exception exception) {
    if (exception == null) {
      return null;
    }
    // Only the stack frames are converted; the exception's message and its causes are not
    // included. An exception with an empty stack trace yields an empty array.
    final StackTraceElement[] stackTrace = exception.getStackTrace();
    final String[] array = new String[stackTrace.length];
    for (int elem = 0; elem < stackTrace.length; elem++) {
      array[elem] = stackTrace[elem].toString();
    }
    return array;
  }
}
