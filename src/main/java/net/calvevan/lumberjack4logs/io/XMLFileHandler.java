package net.calvevan.lumberjack4logs.io;

import java.util.StringTokenizer;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.filter.LoggingFilter;
import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;
import net.calvevan.lumberjack4logs.preferences.TimeResolutionHelper;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This handler is invoked by the SAX parser, and passes event data to the
 * {@link LoggingStore}.
 */
class XMLFileHandler extends DefaultHandler {
  private static final String TAG_EVENT = "log4j:event";
  private static final String TAG_MESSAGE = "log4j:message";
  private static final String TAG_NDC = "log4j:NDC";
  private static final String TAG_THROWABLE = "log4j:throwable";

  private final LoggingStore mStore;
  private final StringBuffer mBuf = new StringBuffer();

  private LoggingFilter mFilter;

  private long mTimeStamp;
  private int mPicoSeconds;
  private String mLevel;
  private String mCategoryName;
  private String mNDC;
  private String mThreadName;
  private String mMessage;
  private String[] mThrowableStrRep;

  private LoggingEntry mEntry;

  /**
   * The reader the parsed file content comes from.
   */
  private StoppableReader mReader;

  private FileProgressListener mProgressListener;

  /**
   * The length of the file that was read by this handler.
   */
  private long lastFileLength;
  /**
   * The input filename added to each produced entry, taken from the reader's
   * file.
   */
  private String inputFilename;

  /**
   * Default constructor.
   * 
   * @param storage
   *          the storage holding the entries read
   * @param filter
   *          the filter to be applied
   * @param reader
   *          the reader of the file being parsed
   * @param progressListener
   *          listener informed about the reading progress, may be
   *          <code>null</code>
   */
  XMLFileHandler(final LoggingStore storage, final LoggingFilter filter,
    final StoppableReader reader, final FileProgressListener progressListener) {
    mStore = storage;
    mFilter = filter;
    mEntry = null;

    mReader = reader;
    mProgressListener = progressListener;

    lastFileLength = 0;

    // The reader must already have a file set when the handler is built.
    inputFilename = mReader.getFile().getAbsolutePath();
  }

  /**
   * @see org.xml.sax.ContentHandler#startDocument()
   */
  @Override
  public void startDocument() throws SAXException {
  }

  /**
   * @see org.xml.sax.ContentHandler#characters(char[], int, int)
   */
  @Override
  public void characters(final char[] aChar, final int aStart, final int
    aLength) {
    mBuf.append(String.valueOf(aChar, aStart, aLength));
  }

  /**
   * @see org.xml.sax.ContentHandler#endElement(java.lang.String,
   *      java.lang.String, java.lang.String)
   */
  @Override
  public void endElement(final String aUri, final String aLocalName, final
    String aQName) {
    if (TAG_EVENT.equals(aQName)) {
      // new logging event
      addEvent();
    } else if (TAG_NDC.equals(aQName)) {
      // ndc tag
      mNDC = mBuf.toString();
    } else if (TAG_MESSAGE.equals(aQName)) {
      // message tag
      mMessage = mBuf.toString();
    } else if (TAG_THROWABLE.equals(aQName)) {
      // exception throwable
      final StringTokenizer tok = new StringTokenizer(mBuf.
        toString(), "\n\t");
      // StringTokenizer splits on every newline and every tab and drops empty tokens. The text "E:
      // m", newline, tab, "at B" becomes ["E: m", tab + "at B"], and every line but the first gets
      // one tab back.
      mThrowableStrRep = new String[tok.countTokens()];
      if (mThrowableStrRep.length > 0) {
        mThrowableStrRep[0] = tok.nextToken();
        for (int i = 1; i < mThrowableStrRep.length; ++i) {
          mThrowableStrRep[i] = "\t" + tok.nextToken();
        }
      }
    }
  }

  /**
   * @see org.xml.sax.ContentHandler#startElement(java.lang.String,
   *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
   */
  @Override
  public void startElement(final String aUri, final String aLocalName, final
    String aQName, final Attributes aAttributes) {
    // The buffer holds only the text since the latest start tag, which is what the matching end
    // tag reads.
    mBuf.setLength(0);
    if (TAG_EVENT.equals(aQName)) {
      // new event: find attributes
      mThreadName = aAttributes.getValue("thread");
      // The timestamp attribute is required: a missing or non-numeric value throws
      // NumberFormatException, which aborts the parse. The picos attribute is optional and
      // defaults to 0.
      mTimeStamp = Long.parseLong(aAttributes.getValue("timestamp"));
      final String picoStr = aAttributes.getValue("picos");
      mPicoSeconds = picoStr != null ? Integer.parseInt(picoStr) : 0;
      mCategoryName = aAttributes.getValue("logger");
      mLevel = aAttributes.getValue("level");
    }
  }
  
  /**
   * Adds an event when it was read.
   */
  private void addEvent() {
    final TimeStamp timeStamp = new TimeStamp(mTimeStamp, mPicoSeconds);
    TimeResolutionHelper.adjustTimeResolution(timeStamp);
    mEntry = LogEntryCreator.createLogEntry(timeStamp, mLevel, mCategoryName,
      mThreadName, mNDC, mMessage, mThrowableStrRep);
    mEntry.setInputFilename(inputFilename);
    // adjust length, if needed
    final long readCount = mReader.getCount();
    if (readCount > lastFileLength) {
      // The length only grows. It takes the larger of the count reported by the reader and the
      // current file size, so it follows a file that is still being written.
      lastFileLength = Math.max(readCount, mReader.getFile().length());
    }
    // report progress for every event
    updateProgressListener(lastFileLength, readCount, mEntry);
    // Filtering comes after the progress update and after mEntry is set, so a rejected entry still
    // advances progress and is reported as the last entry.
    if (mFilter.matches(mEntry)) {
      mStore.appendLoggingEntry(mEntry);
    }
    // Clears the event fields so an event lacking an NDC, message or throwable does not inherit
    // the previous event's values. mEntry is kept for getLastEntry.
    resetData();
  }

  private void updateProgressListener(final long fileLength,
    final long readCount, final LoggingEntry entry) {
    if (mProgressListener != null) {
      // progress in per mille of the file length
      mProgressListener.update((int) (1000.0 * readCount / fileLength),
        entry.getExtendedTimeStamp());
    }
  }

  /**
   * Reset this Handler.
   */
  private void resetData() {
    mTimeStamp = 0;
    mPicoSeconds = 0;
    mLevel = null;
    mCategoryName = null;
    mNDC = null;
    mThreadName = null;
    mMessage = null;
    mThrowableStrRep = null;
  }

  /**
   * Return the last {@link LoggingEntry} that was read.
   * <p>
   * This method is used by <code>XMLLogFileReader</code> to report the last
   * logging entry read in case an exception occurs while parsing.
   * 
   * @return last read <code>LoggingEntry</code> created by this
   *         <code>XMLFileHandler</code>, or <code>null</code> if no entry
   *         was read
   */
  public LoggingEntry getLastEntry() {
    return mEntry;
  }

  /**
   * Returns the length of the file read, i.e. the size the file appeared to
   * have at the time the last entry was added to the logging store.
   * 
   * @return length of file read at the time the last entry was added
   */
  public long getLastFileLength() {
    return lastFileLength;
  }
}
