package net.calvevan.lumberjack4logs.io;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.preferences.TimeResolutionHelper;
import net.calvevan.lumberjack4logs.time.ExtendedTimeStampParser;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

/**
 * Parses plain text fed line by line. A line matching an appropriate configuration's begin regex
 * ends the buffered event section and starts a new one. All other lines are continuation lines.
 * Finished sections are matched against the configuration that began them, and the resulting
 * entries are queued for getEntry.
 */
public abstract class RegexTextParser implements PlainTextParser2 {

  /**
   * 86,400,000 ms. Half of it, 43,200,000 ms, is the backward jump that getTimeStamp treats as a
   * midnight switch.
   */
  private static final long ONE_DAY_IN_MS = 24 * 60 * 60 * 1000;
  public static final int MAX_LENGTH_PICO_SECONDS_STRING = 9;

  private static class MessageAndThrowable {
     final String message;
     final String [] throwableTextArray;

     MessageAndThrowable(String message, String [] throwableTextArray) {
        this.message = message;
        this.throwableTextArray = throwableTextArray;
     }
  }

  /**
   * <p>
   * Configuration for the regex text parser consists in two regular expressions
   * and a couple of methods to access some kind of groups in a matched event section.
   * </p>
   * <p>
   * The prerequisite is, that a so called complete event section contains information
   * to create one log entry.
   * The 1st regex has the task, to find the beginning of a new event section within a line of text.
   * The text to parse is sent line by line to the parser.
   * Detecting the beginning of a new event section is necessary to detect the end of the current
   * event section, which is the beginning of the line.
   * </p><p>
   * As soon as the end of a current or the end of the file is reached, a so called complete event section
   * is complete. The parser tries to parse the complete event section and tries to create a log entry.
   * The 2nd regex has the task, to parse all neccessary group information from the complete event section.
   * </p>
   * 
   */
  public static abstract class Configuration {
    
     public static final String DEFAULT_SIMPLE_DATE_FORMAT = null;
     public static final String DEFAULT_LANGUAGE = null;
     public static final String DEFAULT_DATE_TIME_STRING = null;
     public static final String DEFAULT_LEVEL_NAME = "TRACE";
     public static final String DEFAULT_LOGGER_NAME = "unknown";
     public static final String DEFAULT_THREAD_NAME = "unknown";
     public static final String DEFAULT_CONTEXT = null;
     public static final String DEFAULT_MESSAGE = null;
     public static final String DEFAULT_FILE_NAME = null;
     public static final String DEFAULT_CLASS_NAME = null;
     public static final String DEFAULT_METHOD_NAME = null;
     public static final String DEFAULT_LINE_NUMBER_STRING = null;
     public static final int DEFAULT_MIN_APPROPRIATE_EVENT_NUMBER = 0;
     public static final int DEFAULT_MAX_APPROPRIATE_EVENT_NUMBER = Integer.MAX_VALUE;

    /**
     * gets a regular expression to find the beginning of a new event section
     * within a line of text
     *
     * @return a regex, not null
     */
    public abstract String getFindBeginOfNewEventRegex();

    /**
     * gets a regular expression to match a whole complete event section
     *
     * @return a regex, not null
     */
    public abstract String getMatchCompleteEventRegex();

    /**
     * Optionally gets a SimpleDateFormat string to parse the date time string from the
     * complete event section, when the date format is expected to be something
     * like this: "EEE MMM dd hh:mm:ss.SSS. yyyy".
     *
     * @return a SimpleDateFormat string, if not overwritten the default is null
     */
    public String getSimpleDateFormat() {
      return DEFAULT_SIMPLE_DATE_FORMAT;
    }

    /**
     * Get a language code for which the parsing has been setup using a SimpleDateFormat string.
     *
     * @return a language code, if not overwritten the default is null
     */
    public String getLanguage() {
      return DEFAULT_LANGUAGE;
    }

    /**
     * Gets a complete event section's group which contains the date time information as a string.
     * The returned string is identically to the provided simple date format string.
     *
     * @return a date time string, if not overwritten the default is null
     */
    public String getDateTimeString() {
      return DEFAULT_DATE_TIME_STRING;
    }

    /**
     * Gets a complete event section's group which contains the level information as a string.
     * The returned string is identically to the provided level strings.
     *
     * @return s level string, if not overwritten the default is "TRACE"
     */
    public String getLevelName() {
      return DEFAULT_LEVEL_NAME;
    }

    /**
     * Gets a complete event section's group which contains the logger information as a string.
     * The returned string is identically to the provided logger strings.
     *
     * @return a logger string, if not overwritten the default is "unknown"
     */
    public String getLoggerName() {
      return DEFAULT_LOGGER_NAME;
    }

    /**
     * Gets a complete event section's group which contains the thread information as a string.
     * The returned string is identically to the provided thread strings.
     *
     * @return thread string, if not overwritten the default is "unknown"
     */
    public String getThreadName() {
      return DEFAULT_THREAD_NAME;
    }

    /**
     * Gets a complete event section's group which contains the context information as a string.
     * The returned string is identically to the provided context strings.
     *
     * @return a context string, if not overwritten the default is null
     */
    public String getContext() {
      return DEFAULT_CONTEXT;
    }

    /**
     * Gets a complete event section's group which contains the message information as a string.
     * The returned string is identically to the provided message strings.
     *
     * @return a message string, if not overwritten the default is null
     */
    public String getMessage() {
      return DEFAULT_MESSAGE;
    }

    /**
     * Gets a complete event section's group which contains the filename information as a string.
     * The returned string is identically to the provided filenames.
     *
     * @return a filename string, if not overwritten the default is null
     */
    public String getFileName() {
      return DEFAULT_FILE_NAME;
    }

    /**
     * Gets a complete event section's group which contains the class name information as a string.
     * The returned string is identically to the provided class names.
     *
     * @return a class name string, if not overwritten the default is null
     */
    public String getClassName() {
      return DEFAULT_CLASS_NAME;
    }

    /**
     * Gets a complete event section's group which contains the method name information as a string.
     * The returned string is identically to the provided method names.
     *
     * @return a method name string, if not overwritten the default is null
     */
    public String getMethodName() {
      return DEFAULT_METHOD_NAME;
    }

    /**
     * Gets a complete event section's group which contains the line number information as a string.
     * The returned string is identically to the provided line numbers.
     *
     * @return a line number string, if not overwritten the default is null
     */
    public String getLineNumberString() {
      return DEFAULT_LINE_NUMBER_STRING;
    }

    /**
     * Gets the min appropriate event number to handle a particular event section differently, if necessary.
     * This is handy, when the beginning of a whole single event section is different from the regular event sections,
     * which can be appropriately handled be another configuration item.
     * The current event number is zero based and being increased with every new event section found.
     * The default for this method returns zero.
     *
     * @return a minimum event number, if not overwritten the default is zero
     */
    public int getMinAppropriateEventNumber() {
      return DEFAULT_MIN_APPROPRIATE_EVENT_NUMBER;
    }

    /**
     * Gets the max appropriate event number to handle a particular event section differently, if necessary.
     * For description see the the method getMinAppropriateEventNumber.
     * The default for this method returns Integer.MAX_VALUE.
     *
     * @return a maximum event number, if not overwritten the default is Integer.MAX_VALUE
     */
    public int getMaxAppropriateEventNumber() {
      return DEFAULT_MAX_APPROPRIATE_EVENT_NUMBER;
    }

    /**
     * Decides whether the parser should be reset for the event section which is being found using
     * this configuration item, or not. This is handy, when a section between other sections
     * should be ignored. The event number is also going to be reset to zero.
     * The default value delivered by this method is false, which means, a reset
     * of the parser is not going to take place.
     *
     * @return true, if a reset for the parser should be initiated
     */
     public boolean isResetTrigger() {
       return false;
     }

    /**
     * This is a hook called by the framework before a log entry is being created.
     * Clients may override this method to examine the current configuration and may manipulate
     * some of the configuration information. Thereby, this hook is only called, when the appropriate
     * configuration is being found.
     * When not overwritten in a derived class, this method returns true.
     *
     * @return true to create a log entry using the current configuration
     */
     public boolean preEventCreation() {
       return true;
     }

    /**
     * This is a hook called by the framework after a log entry has been created.
     * Clients may override this method to reset the current configuration
     * Thereby, this hook is only called, when the appropriate
     * configuration is being found.
     */
     public void postEventCreation() {
     }


    /**
     * Finds the line just before the first line starting with whitespace and "at". With MULTILINE,
     * "^.+$" stays within one line, so the throwable text starts at the exception header line, not
     * at the first frame.
     */
    private final Matcher mThrowableFinder = Pattern.compile(THROWABLE_STACK_TRACE_PATTERN, Pattern.MULTILINE).matcher("");
    private Matcher mBeginOfNewEventFinder;
    private Matcher mCompleteEventMatcher;
    private ExtendedTimeStampParser mDateParser;
    private String [] mLocation;

    private static final String THROWABLE_STACK_TRACE_PATTERN = "^.+$\\s+at\\s+";

    /**
     * Trimmed group of the complete-event match. A null group stays null. This is only valid while
     * parseEvent has a successful match, that is, from inside the getters and hooks it calls.
     */
    protected final String getGroup(int groupNumber) {
        String group = getGroupRaw(groupNumber);
        return group != null ? group.trim() : group;
    }

    protected final String getGroupRaw(int groupNumber) {
        String group = null;
        // Out-of-range group numbers yield null instead of an exception. A group that did not take
        // part in the match is also null.
        if(groupNumber >= 0 && groupNumber <= mCompleteEventMatcher.groupCount()) {
          group = mCompleteEventMatcher.group(groupNumber);
        }
        return group;
    }

    /**
     * The same four-element array is refilled and returned for every event, in the order file,
     * class, method, line number.
     */
    private String [] getLocationTextArray() {
      mLocation[0] = getFileName();
      mLocation[1] = getClassName();
      mLocation[2] = getMethodName();
      mLocation[3] = getLineNumberString();
      return mLocation;
    }

    /**
     * Splits the message at the throwable header. For "failed\njava.lang.X: boom\n\tat
     * a.b(C.java:1)" the message becomes "failed" and the throwable text becomes everything from
     * "java.lang.X". A null message or one without such a line gives a null throwable array.
     */
    private MessageAndThrowable getMessageAndThrowable() {
      String message = getMessage();
      String [] throwableTextArray = null;
      boolean foundThrowableText = false;
      if(message != null && mThrowableFinder.reset(message).find()) {
          foundThrowableText = true;
      }
      if(foundThrowableText) {
          int startOfThrowableText = mThrowableFinder.start();
          throwableTextArray = new String [] { message.substring(startOfThrowableText) };
          message = message.substring(0, startOfThrowableText).stripTrailing();
      }
      return new MessageAndThrowable(message, throwableTextArray);
    }
    
    /**
     * Validates this configuration and compiles its patterns. It is called once per configuration
     * from initialize. Null or empty regexes and a bad event number range throw
     * IllegalArgumentException.
     */
    private void checkAndComplete() {
      if(getFindBeginOfNewEventRegex() == null || getFindBeginOfNewEventRegex().length() == 0) {
        throw new IllegalArgumentException("RegexTextParser: FindBeginOfNewEventRegex is null or empty.");
      }
      if(getMatchCompleteEventRegex() == null || getMatchCompleteEventRegex().length() == 0) {
        throw new IllegalArgumentException("RegexTextParser: MatchCompleteEventRegex is null or empty.");
      }
      // Both bounds are inclusive. For example, min 0 and max 0 restricts the configuration to the
      // first event section.
      if(getMinAppropriateEventNumber() < 0
        || getMaxAppropriateEventNumber() < 0
        || getMinAppropriateEventNumber() > getMaxAppropriateEventNumber()) {
        throw new IllegalArgumentException("RegexTextParser: Bad range of current event numbers.");
      }
      // Used with find(), so the begin regex may match anywhere in the line unless it is anchored.
      mBeginOfNewEventFinder = Pattern.compile(getFindBeginOfNewEventRegex()).matcher("");
      // DOTALL lets "." cross the '\n' characters that join the lines of a section.
      mCompleteEventMatcher = Pattern.compile(getMatchCompleteEventRegex(), Pattern.DOTALL).matcher("");
      String simpleDateFormat = getSimpleDateFormat();
      // Without a date format, mDateParser stays null and every event reuses the last time stamp.
      // An empty language falls back to the default locale.
      if (simpleDateFormat != null && !simpleDateFormat.isEmpty()) {
        String language = getLanguage();
        Locale locale = language != null && !language.isEmpty() ? new Locale(language) : Locale.getDefault();
        mDateParser = new ExtendedTimeStampParser(simpleDateFormat, locale);
      }
      mLocation = new String[4];
    }

    private boolean isAppropriate(int eventNumber) {
      return getMinAppropriateEventNumber() <= eventNumber && eventNumber <= getMaxAppropriateEventNumber();
    }
  }

  private Configuration [] mConfigs;
  /**
   * Index of the configuration that began the section currently being buffered.
   */
  private int mCurrConfigIndex;
  /**
   * Index of the configuration whose begin regex matched the line now starting a new section. It
   * is -1 except while addLine finishes the previous section.
   */
  private int mLookAheadIndex;
  private final StringBuffer mTextBuffer;
  private int mLineNumberFrom;
  private int mLineNumberTo;
  private TimeStamp mLastTimeStamp;
  private boolean mHandleDayChangeOver;
  private boolean mEnsureIncreasingTimeStamps;
  private int mTimeStampIncrement;
  /**
   * Entries are inserted and removed at index 0. Each addLine call produces at most one entry, so
   * draining after every call keeps file order.
   */
  private final List<LoggingEntry> mEntryList;
  private int mCurrEventNumber;

  /**
   * Default Constructor
   */
  protected RegexTextParser() {
    mCurrConfigIndex = -1;
    mLookAheadIndex = -1;
    mTextBuffer = new StringBuffer(1000);
    mTimeStampIncrement = 1;
    mEntryList = new LinkedList<>();
  }

  /**
   * Returns file extension(s) for files that content this parser can parse.
   */
  @Override
  public String getFileExtension() { return ""; }

  /**
   * Initializes the parser with one configuration instance. This is typically called from the constructor
   * of an implementation class.
   *
   * @param config a configuration to be used to parse plain text
   */
  protected final void initialize(Configuration config) {
    // A null config is passed on as a null array so the array overload reports it.
    initialize(config != null ? new Configuration [] { config } : null);
  }

  /**
   * Initializes the parser with an array of configuration instances. The configuration giving the
   * appropriate groups has to have the lowest index in the array.
   * This method checks the parameters and does initialize the parser.
   * This is typically called from the constructor of an implementation class.
   *
   * @param configs an array of configurations to be used to parse plain text
   */
  protected final void initialize(Configuration [] configs) {
    if(configs == null) {
       throw new IllegalArgumentException("RegexTextParser: Configuration is null.");
    }
    // Array order matters: addLine picks the first appropriate configuration whose begin regex
    // matches.
    for(Configuration config : configs) {
      config.checkAndComplete();
    }
    mConfigs = configs;
    mCurrConfigIndex = 0;
  }

  /**
   * When this parser option is enabled, a parsed time stamp lying more than half a day before the last
   * time stamp is moved forward by whole days, e.g. after a midnight switch.
   * This feature can be enabled using this setter method.
   *
   * @param handleDayChangeOver enables or disables the handling of automatic day incrementing on midnigt switch
   */
  public final void setHandleDayChangeOver(boolean handleDayChangeOver) {
    // reset() turns this off again, so it has to be set after each reset.
    mHandleDayChangeOver = handleDayChangeOver;
  }

  /**
   * Enables the correction of time stamps in the out put, that they are always increasing monotone
   * using a fixed increment of 1 pico second, just to ensure the increase in time in a log file
   *
   * @param ensure enables or disables the correction of time stamps
   */
  public final void setEnsureIncreasingTimeStamps(boolean ensure) {
    setEnsureIncreasingTimeStamps(ensure, 1);
  }

  /**
   * This is a convenience method to set a specifies increment unit for the time stamp correction
   *
   * @param ensure enables or disables the correction of time stamps
   * @param increment increment unit for the time stamp correction
   */
  public final void setEnsureIncreasingTimeStamps(boolean ensure, int increment) {
    // The increment is in picoseconds. With increment 1 and three events stamped T, the output is
    // T, T+1ps, T+2ps.
    mEnsureIncreasingTimeStamps = ensure;
    mTimeStampIncrement = increment;
  }

  @Override
  public final void reset(String inFilename) {
    reset();
    setInputFilename(inFilename);
  }

  public void setInputFilename(String inFilename) { }

  /**
   * Resets the parser to default state
   */
  public final void reset() {
    // After a reset, text is parsed with the first configuration until a begin line selects
    // another one.
    mCurrConfigIndex = 0;
    mLookAheadIndex = -1;
    mTextBuffer.setLength(0);
    mLineNumberFrom = 0;
    mLineNumberTo = 0;
    mLastTimeStamp = new TimeStamp();
    mHandleDayChangeOver = false;
    mEnsureIncreasingTimeStamps = false;
    mTimeStampIncrement = 1;
    mEntryList.clear();
    mCurrEventNumber = 0;
    postReset();
  }

  /**
   * This is a hook called by the framework after the parser does reset itself.
   * Clients may override this method to add further initialization code, which have been not initialized
   * from the methods used to configure the parser or derived classes.
   * When not overwritten in a derived class, this method does nothing.
   */
  public void postReset() {
  }

  @Override
  public final boolean isFirstLineAppropriate(String line) {
    if(line != null) {
      for (Configuration config : mConfigs) {
        // Only configurations appropriate for event number 0 count, because the first line would
        // start event 0.
        if (config.isAppropriate(0) && config.mBeginOfNewEventFinder.reset(line).find()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public final boolean addLine(String line) {
    boolean isParsingSuccessful = true;
    // A null line means end of input and flushes the last buffered section.
    if(line != null) {
      for (int i=0; i < mConfigs.length; i++) {
        Configuration config = mConfigs[i];
        // The event number tested is the zero-based index of the section this line would start.
        if (config.isAppropriate(mCurrEventNumber) && config.mBeginOfNewEventFinder.reset(line).find()) {
          // A reset trigger discards buffered lines, pending entries and line numbering. The empty
          // buffer then makes parseEvent produce nothing, and this line starts event 0 with
          // configuration i.
          if(config.isResetTrigger()) {
            reset();
            config.mBeginOfNewEventFinder.reset(line).find();
          }
          // Set before parseEvent so hooks of the finishing configuration can read the new line's
          // groups through getLookAheadGroup.
          mLookAheadIndex = i;
          isParsingSuccessful = parseEvent();
          mCurrEventNumber++;
          // Switched only after parseEvent, which must still use the configuration that began the
          // previous section.
          mCurrConfigIndex = mLookAheadIndex;
          mLookAheadIndex = -1;
          break;
        }
      }
      // Appended after the flush, so the begin line becomes the first line of the new section.
      addEventLine(line);
    }
    else {
      /* end of file has been reached */
      isParsingSuccessful = parseEvent();
    }
    return isParsingSuccessful;
  }

  @Override
  public final LoggingEntry getEntry() {
    if(!mEntryList.isEmpty()) {
      return mEntryList.remove(0);
    }
    return null;
  }

  protected long getLastTimeStamp() {
    return mLastTimeStamp.millis();
  }

  protected int getLastPicoSeconds() {
    return mLastTimeStamp.picos();
  }

  /**
   * Lines are joined with '\n' and no trailing newline. Line numbers are 1-based and count every
   * added line since the last reset.
   */
  private void addEventLine(String line) {
    mLineNumberTo++;
    if(mTextBuffer.length() == 0) {
      mLineNumberFrom = mLineNumberTo;
    }
    else {
      mTextBuffer.append('\n');
    }
    mTextBuffer.append(line);
  }

  /**
   * The whole buffered section must match (matches(), not find()). On failure, a FATAL entry with
   * the line range and the unparsed text is queued and false is returned. The last time stamp is
   * reused and not advanced.
   */
  private boolean parseEvent() {
    boolean isParsingSuccessful = true;
    if(mTextBuffer.length() > 0) {
      String eventText = mTextBuffer.toString();
      Configuration config = mConfigs[mCurrConfigIndex];
      if (config.mCompleteEventMatcher.reset(eventText).matches()) {
        // If the hook declines, the section is dropped silently and still counts as parsed
        // successfully.
        if(config.preEventCreation()) {
          MessageAndThrowable messageAndThrowable = config.getMessageAndThrowable();
          LoggingEntry entry = LogEntryCreator.createLogEntry(getTimeStamp(), config.getLevelName(), config.getLoggerName(), config.getThreadName(), config.getContext(), messageAndThrowable.message, messageAndThrowable.throwableTextArray, config.getLocationTextArray());
          mEntryList.add(0, entry);
          config.postEventCreation();
        }
      }
      else {
        isParsingSuccessful = false;
        // For example "READ ERROR - No match in line 12-14", or "line 12" for a single line.
        StringBuffer messageBuffer = new StringBuffer("READ ERROR - No match in line ").append(mLineNumberFrom);
        if(mLineNumberTo > mLineNumberFrom) {
          messageBuffer.append('-').append(mLineNumberTo);
        }
        mEntryList.add(0, LogEntryCreator.createLogEntry(mLastTimeStamp, "FATAL", "LumberJack", "LumberJack", messageBuffer.toString(), eventText, null, null));
      }
    }
    // Cleared whether parsing succeeded or not, so a failed section never leaks into the next one.
    mTextBuffer.setLength(0);
    mLineNumberFrom = mLineNumberTo + 1;
    return isParsingSuccessful;
  }

  /**
   * The steps run in order: parse, shift over midnight, enforce monotonic order, then adjust the
   * resolution. Without a parsed date, the last time stamp is carried forward.
   */
  private TimeStamp getTimeStamp() {
    Configuration config = mConfigs[mCurrConfigIndex];
    TimeStamp timeStamp = mLastTimeStamp;
    if (config.mDateParser != null) {
      String dateTimeString = config.getDateTimeString();
      if (dateTimeString != null && !dateTimeString.isEmpty()) {
        timeStamp = config.mDateParser.parse(dateTimeString);
        if (mHandleDayChangeOver && timeStamp.millis() > 0) {
          // Backward jumps of up to 12 hours are kept as they are. Larger ones are moved forward
          // by whole days. For example, last 23:59:50 and parsed 00:00:05 of the same day differ
          // by 86,385,000 ms, so one day is added.
          while (mLastTimeStamp.millis() - timeStamp.millis() > ONE_DAY_IN_MS / 2) {
            timeStamp = timeStamp.plusMillis(ONE_DAY_IN_MS);
          }
        }
      }
    }
    if(mEnsureIncreasingTimeStamps) {
      // The comparison is strict, so a stamp equal to the last one is also bumped.
      if(timeStamp.compare(mLastTimeStamp) > 0) {
        mLastTimeStamp = timeStamp;
      }
      else {
        mLastTimeStamp = mLastTimeStamp.plusPicos(mTimeStampIncrement);
      }
    }
    else {
      mLastTimeStamp = timeStamp;
    }
    TimeResolutionHelper.adjustTimeResolution(mLastTimeStamp);
    return mLastTimeStamp;
  }

  /**
   * Groups of the begin regex of the configuration that matched the line starting the next
   * section. These are only non-null while addLine is finishing the previous section. At end of
   * input they are always null.
   */
  protected final String getLookAheadGroup(int groupNumber) {
    String group = getLookAheadGroupRaw(groupNumber);
    return group != null ? group.trim() : group;
  }

  private String getLookAheadGroupRaw(int groupNumber) {
    String group = null;
    if(mLookAheadIndex >= 0 && groupNumber >= 0) {
      group = mConfigs[mLookAheadIndex].mBeginOfNewEventFinder.group(groupNumber);
    }
    return group;
  }

  @Override
  public int getMaxLinesToSkip() {
    return 5;
  }

}
