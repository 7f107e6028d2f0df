package net.calvevan.lumberjack4logs.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.calvevan.lumberjack4logs.filter.LoggingFilter;
import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;
import net.calvevan.lumberjack4logs2.config.ConfigHelper;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Reads log files consisting of log4j XML events.
 */
public class XMLLogFileReader extends TypedLogFileReader {
  private StoppableReader reader;
  private FileProgressListener progressListener;
  /**
   * The length the file appeared to have the last time it was read.
   */
  private long lastFileLength;

  /**
   * Default Constructor.
   * @param listener listener informed about the reading progress
   */
  public XMLLogFileReader(final FileProgressListener listener) {
    progressListener = listener;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getType() {
    return "xml";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void stopPlease() {
    // Does nothing when no file has been read yet.
    if (reader != null) reader.stopPlease("<log4j:event");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void close() {
    try {
      if (reader != null) {
        // Without clearing the flag set in read, this close would be ignored.
        reader.setIgnoreClose(false);
        reader.close();
      }
    } catch (final IOException ignored) {
    } finally {
      reader = null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean tryToRead(final File file, final int linesToSkip) {
    // this read method opens a view of the specified file: BufferedReader
    BufferedReader viewReader = null;
    boolean retVal = false;
    try {
      viewReader = new BufferedReader(new InputStreamReader(new LogInputStream(file),
        ConfigHelper.getCharset()));
      // ... and stores the next line read
      final String firstLine = viewReader.readLine();
      // test if the first line complies to an XML log file format
      final String test = "\\s*<log4j:event.*";
      // matches requires the whole line to fit the pattern. Leading whitespace is allowed, and an
      // empty file yields null and is not recognized.
      retVal = firstLine != null && firstLine.matches(test);
    } catch (final IOException ignored) {
      // not readable, so not recognized
      return false;
    } finally {
      if (viewReader != null) {
        try {
          viewReader.close();
        } catch (final IOException ignored) {
        }
      }
    }
    return retVal;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean read(final File file, final LoggingFilter filter,
    final int linesToSkip) {
    boolean retVal = true;
    // must be assigned prior to try block due to the catch block
    XMLFileHandler handler = null;
    // wrap the event file into a document via an external entity
    final StringBuffer buffer = new StringBuffer();
    // The log file holds bare log4j:event elements with no root, which is not a well-formed
    // document on its own. This wrapper supplies the root element and the log4j namespace prefix
    // and pulls the file in through the external entity data.
    buffer.append("<?xml version=\"1.0\" ?>\n");
    buffer.append("<!DOCTYPE log4j:eventSet ");
    buffer.append("[<!ENTITY data SYSTEM \"file:///");
    buffer.append(file.getAbsolutePath());
    buffer.append("\">]>\n");
    buffer.append("<log4j:eventSet version=\"1.2\" ");
    buffer.append("xmlns:log4j=\"http://jakarta.apache.org/log4j/\">\n");
    buffer.append("&data;\n");
    buffer.append("</log4j:eventSet>\n");
    final InputSource source = new InputSource(new StringReader(buffer
      .toString()));
    try {
      final LoggingStore store = LoggingStore.getInstance();
      if (reader == null) {
        // reader has not been initialized already
        reader = new StoppableReader(file);
        // Keeps the parser from closing the reader when the parse ends, so later read calls can
        // reuse the same reader; close() turns this off first.
        reader.setIgnoreClose(true);
      } else {
        // reader has been initialized, only set the new file
        reader.setFile(file);
      }
      final SAXParserFactory factory = SAXParserFactory.newInstance();
      final SAXParser parser = factory.newSAXParser();
      final XMLReader xmlReader = parser.getXMLReader();
      xmlReader.setEntityResolver(getEntityResolver(file));
      handler = new XMLFileHandler(store, filter, reader, progressListener);
      xmlReader.setContentHandler(handler);
      xmlReader.parse(source);
      // Updated only when the parse completes; a failed read keeps the previous length.
      lastFileLength = handler.getLastFileLength();
    } catch (final Exception exception) {
      showErrorMessage(handler != null ? handler.getLastEntry() : null, exception);
      retVal = false;
    } finally {
      if (reader != null) {
        // always close the file after reading
        reader.closeFile();
      }
    }
    return retVal;
  }

  /**
   * Returns a special <code>EntityResolver</code> that resolves entities
   * referring to the given <code>file</code> to {@link #reader}, so that a
   * declaration like
   * <pre>
   *   [&lt;!ENTITY data SYSTEM "file:///C:/temp/messages.xml"&gt;]
   * </pre>
   * reads the file through that reader.
   * <p>
   * <code>system ids</code> referring to any other resources are resolved to
   * empty input.
   * 
   * @param file
   *          the file whose entity is connected to {@link #reader}
   * @return entity resolver for the given <code>file</code>
   */
  private EntityResolver getEntityResolver(final File file) {
    return new EntityResolver() {
      @Override
      public InputSource resolveEntity(final String publicId,
        final String systemId) {
        final InputSource inputSource;
        // Any system id ending with the file's name is served from the shared reader, and every
        // other entity resolves to empty input.
        if (systemId.endsWith(file.getName())) {
          // system id belongs to the file being read
          inputSource = new InputSource(reader);
        } else {
          // system id does not belong to the file being read
          inputSource = new InputSource(new StringReader(""));
        }
        return inputSource;
      }
    };
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public File getFile() {
    // Returns null until the first read creates the reader, and again after close().
    return reader != null ? reader.getFile() : null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public long getLastFileLength() {
    return lastFileLength;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean hasMore() {
    return reader != null ? reader.hasMore() : false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void reset() {
    if (reader != null) {
      reader.resetFile();
      // Zero disables checkForReset until the next successful read records a length.
      lastFileLength = 0;
    }
  }
}
