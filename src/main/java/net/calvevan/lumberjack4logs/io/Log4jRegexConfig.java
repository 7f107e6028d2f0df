/*
 * Turns a Log4j PatternLayout string into two regular expressions, plus the capture-group number
 * of each log field, and then reads field values for a matched event back out of those groups. The
 * constructor hands the layout to the nested ConfigBuilder. The builder scans the layout for
 * %-specifiers, quotes the literal text between them, and appends one capturing group for each
 * specifier other than %n. It records each group number directly in this object's private fields.
 * The getters pass those numbers to the inherited getGroup, and return null for fields the layout
 * does not contain.
 */
package net.calvevan.lumberjack4logs.io;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calvevan.lumberjack4logs.util.StringHelper;

import org.apache.log4j.Logger;

/**
 * Implementation of RegexTextParser.Configuration which converts PatternLayout
 * characteristics into exact matching regular expressions to be used by the
 * RegexTextParser.
 */
public class Log4jRegexConfig extends RegexTextParser.Configuration {

    /**
     * Used only to log each layout next to the regex built from it.
     */
    private static final Logger LOGGER = Logger.getLogger(Log4jRegexConfig.class);
    /**
     * Expands the ISO8601 date keyword and a blank date format; it also serves as the output
     * format for %r timestamps.
     */
    private static final String SIMPLE_DATE_FORMAT_ISO8601 = "yyyy-MM-dd HH:mm:ss,SSS";

    /**
     * Holds the buffer contents as they stood at the first %n: the '^' anchor and the fields
     * before it, without the trailing '$'. It stays null when the layout has no %n.
     */
    private String findBeginOfNewEventRegex;
    /**
     * Covers the whole layout, anchored with '^' at the start and '$' at the end.
     */
    private String matchCompleteEventRegex;

    /**
     * Each group number starts at -1, meaning the layout has no such field. Both %d and %r write
     * dateTimeGroupNumber, so the later one in the layout wins.
     */
    private int         dateTimeGroupNumber = -1;
    /**
     * Set only by %r; tells getDateTimeString that the captured text is a millisecond count rather
     * than a formatted date.
     */
    private boolean     inMilliseconds  = false;
    /**
     * Holds the date format after the named formats ISO8601, ABSOLUTE and DATE have been expanded
     * to SimpleDateFormat patterns.
     */
    private String      simpleDateFormat;
    private String      language;
    private int         levelNameGroupNumber = -1;
    private int         loggerNameGroupNumber = -1;
    private int         threadNameGroupNumber = -1;
    private int         contextGroupNumber = -1;
    private int         messageGroupNumber = -1;
    private int         fileNameGroupNumber = -1;
    private int         classNameGroupNumber = -1;
    private int         methodNameGroupNumber = -1;
    private int         lineNumberGroupNumber = -1;

    /**
     * Constructs a Log4jRegexConfig without a specified language.
     *
     * @param layoutPattern layout pattern in Log4j notation.
     */
    public Log4jRegexConfig(final String layoutPattern) {
        this(layoutPattern, null);
    }

    /**
     * Constructs a Log4jRegexConfig for the specified language.
     *
     * @param layoutPattern layout pattern in Log4j notation.
     * @param language language in which the log file was written; may be null.
     */
    public Log4jRegexConfig(final String layoutPattern, final String language) {
        super();
        this.language = language;

        // Fills both regexes and all group numbers; every getter below depends on this having run
        // during construction.
        new ConfigBuilder().build(this, layoutPattern);
    }

    @Override
    public String getFindBeginOfNewEventRegex() {
        return findBeginOfNewEventRegex;
    }

    @Override
    public String getMatchCompleteEventRegex() {
        return matchCompleteEventRegex;
    }

    @Override
    public String getSimpleDateFormat() {
        return simpleDateFormat;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public String getDateTimeString() {
        String result = null;

        // A negative group number means the layout had neither %d nor %r, so the method returns
        // null.
        if (dateTimeGroupNumber >= 0) {
            // For %r, the captured digits are parsed as a long and treated as milliseconds since
            // the Unix epoch. For example, "1500" becomes 1.5 seconds past the epoch, formatted in
            // the default time zone as yyyy-MM-dd HH:mm:ss,SSS. Otherwise the captured text is
            // returned as it stands.
            if (inMilliseconds)
                result = new SimpleDateFormat(SIMPLE_DATE_FORMAT_ISO8601)
                                           .format(new Date(Long.parseLong(getGroup(dateTimeGroupNumber))));
            else
                result = getGroup(dateTimeGroupNumber);
        }

        return result;
    }

    @Override
    public String getLevelName() {
        // This getter and the ones after it follow the same rule: -1 yields null, and any other
        // number reads that capture group through the inherited getGroup.
        return levelNameGroupNumber < 0 ? null : getGroup(levelNameGroupNumber);
    }

    @Override
    public String getLoggerName() {
        return loggerNameGroupNumber < 0 ? null : getGroup(loggerNameGroupNumber);
    }

    @Override
    public String getThreadName() {
        return threadNameGroupNumber < 0 ? null : getGroup(threadNameGroupNumber);
    }

    @Override
    public String getContext() {
        return contextGroupNumber < 0 ? null : getGroup(contextGroupNumber);
    }

    @Override
    public String getMessage() {
        return messageGroupNumber < 0 ? null : getGroup(messageGroupNumber);
    }

    @Override
    public String getFileName() {
        return fileNameGroupNumber < 0 ? null : getGroup(fileNameGroupNumber);
    }

    @Override
    public String getClassName() {
        return classNameGroupNumber < 0 ? null : getGroup(classNameGroupNumber);
    }

    @Override
    public String getMethodName() {
        return methodNameGroupNumber < 0 ? null : getGroup(methodNameGroupNumber);
    }

    @Override
    public String getLineNumberString() {
        return lineNumberGroupNumber < 0 ? null : getGroup(lineNumberGroupNumber);
    }

    @Override
    public boolean isResetTrigger() {
        return false;
    }

    /**
     * Runs once per config from the constructor. It keeps no state of its own between calls and
     * writes its results straight into the private fields of the config it is given.
     */
    private static class ConfigBuilder {

        private static final String META_CHAR_PATTERN = "%{1}";
        /**
         * Group 1 captures an optional '-' for left justification, and group 2 captures the
         * minimum width digits.
         */
        private static final String MIN_WIDTH_PATTERN = "(?:(-?)(\\d+))?";
        /**
         * Group 3 captures the digits after a '.', the maximum width.
         */
        private static final String MAX_WIDTH_PATTERN = "(?:\\.(\\d+))?";
        /**
         * Group 4 captures the conversion word, which may end in '+'. That suffix later selects
         * the space-tolerant text pattern.
         */
        private static final String CONVERSION_PATTERN = "([a-zA-Z]+\\+?)";
        /**
         * Group 5 captures the text inside braces, such as ISO8601 in %d{ISO8601}. The reluctant
         * .*? stops at the first closing brace.
         */
        private static final String FORMAT_OR_PRECISION_PATTERN = "(?:\\{(.*?)\\})?";
        /**
         * For example, "%-5p" gives group 1 "-", group 2 "5" and group 4 "p", while "%d{ABSOLUTE}"
         * gives group 4 "d" and group 5 "ABSOLUTE".
         */
        private static final String LAYOUT_PATTERN =
                      META_CHAR_PATTERN
                    + MIN_WIDTH_PATTERN
                    + MAX_WIDTH_PATTERN
                    + CONVERSION_PATTERN
                    + FORMAT_OR_PRECISION_PATTERN;
        private static final String SIMPLE_DATE_FORMAT_ABSOLUTE = "HH:mm:ss,SSS";
        private static final String SIMPLE_DATE_FORMAT_DATE     = "dd MMM yyyy HH:mm:ss,SSS";

        private void build(final Log4jRegexConfig config, final String layoutPattern) {
            StringBuffer buffer = new StringBuffer(200);
            // The '^' anchor is also the start of findBeginOfNewEventRegex, because that regex is
            // copied from this buffer.
            buffer.append('^');

            int lastTextStart = 0;
            // Counts only the capturing groups this builder emits. Every other group it writes is
            // non-capturing (?:...), and literal text sits inside \Q...\E, so this count matches
            // the regex's real group numbers.
            int groupNumber = 0;
            Matcher matcher = Pattern.compile(LAYOUT_PATTERN).matcher(layoutPattern);
            while (matcher.find()) {

                final int start = matcher.start();
                final int end = matcher.end();
                // Text between two specifiers, or before the first one, is copied literally.
                if (lastTextStart < start) {
                    appendEscapedPlainText(buffer, layoutPattern.substring(lastTextStart, start));
                }

                final boolean leftJustify = StringHelper.isNotBlank(matcher.group(1));
                final int minWidth =
                    StringHelper.isNotBlank(matcher.group(2))
                        ? Integer.parseInt(matcher.group(2))
                        : 0;
                final int maxWidth =
                    StringHelper.isNotBlank(matcher.group(3))
                        ? Integer.parseInt(matcher.group(3))
                        : 0;
                final String conversionPattern = matcher.group(4);
                final String format = matcher.group(5);

                if ("n".equals(conversionPattern)) {
                    // Only the first %n fixes the event-start regex. It is the regex for the part
                    // of an event that comes before the first line break.
                    if (config.findBeginOfNewEventRegex == null)
                        config.findBeginOfNewEventRegex = buffer.toString();
                    // A %n takes no group. The \s* accepts the line terminator and any blank space
                    // that follows it.
                    buffer.append("\\s*");
                }
                else {
                    // Every non-%n specifier advances the count, including %l and unknown ones
                    // that record no field, so the numbers of later fields stay aligned.
                    groupNumber++;
                    appendPatternField(
                        buffer,
                        groupNumber,
                        conversionPattern,
                        minWidth,
                        maxWidth,
                        leftJustify,
                        format,
                        config);
                }
                lastTextStart = end;

            }

            // Copies literal text that follows the last specifier.
            if (lastTextStart < layoutPattern.length()) {
                appendEscapedPlainText(buffer, layoutPattern.substring(lastTextStart));
            }

            buffer.append('$');
            config.matchCompleteEventRegex = buffer.toString();
            // For example, "%-5p %m" logs "^([A-Z]+) *\Q \E(.*)?$".
            LOGGER.debug(layoutPattern + "  ==>  " + config.matchCompleteEventRegex);
        }

        private void appendEscapedPlainText(final StringBuffer buffer, final String text) {
            // \Q...\E makes every character of the layout text match itself, so characters such as
            // '[' or '.' need no escaping.
            buffer.append("\\Q");
            buffer.append(text);
            buffer.append("\\E");
        }

        private void appendPatternField(
                final StringBuffer      buffer,
                final int               groupNumber,
                final String            conversionPattern,
                final int               minWidth,
                final int               maxWidth,
                final boolean           leftJustify,
                final String            format,
                final Log4jRegexConfig config) {

            // A trailing '+' is stripped before the name is compared, so "c+" is handled as a
            // logger name that may contain spaces.
            final boolean allowSpaces = conversionPattern.endsWith("+");
            final String c = allowSpaces
                           ? conversionPattern.substring(0, conversionPattern.length() - 1)
                           : conversionPattern;
            final boolean isLoggerName =
                "c".equals(c) || "lo".equals(c) || "logger".equals(c);
            final boolean isClassName =
                "C".equals(c) || "class".equals(c);
            final boolean isDateTime =
                "d".equals(c) || "date".equals(c);
            final boolean isFileName =
                "F".equals(c) || "file".equals(c);
            final boolean isCaller =
                "l".equals(c) || "caller".equals(c);
            final boolean isLineNumber =
                "L".equals(c) || "line".equals(c);
            final boolean isMessage =
                "m".equals(c) || "msg".equals(c) || "message".equals(c);
            final boolean isMethod =
                "M".equals(c) || "method".equals(c);
            final boolean isLevelName =
                "p".equals(c) || "le".equals(c) || "level".equals(c);
            final boolean isMillisecsSinceStart =
                "r".equals(c) || "relative".equals(c);
            final boolean isThreadName =
                "t".equals(c) || "thread".equals(c);
            final boolean isContext =
                "x".equals(c) || "ndc".equals(c) ||
                "X".equals(c) || "mdc".equals(c) || "ctx".equals(c) || "context".equals(c);

            // A right-justified field is padded with spaces in front of it, so the regex allows
            // spaces before the group.
            if (minWidth > 0 && !leftJustify) {
                // While the buffer holds only '^', lastIndexOf returns -1, which equals length-2.
                // Without the length check, no padding would be added at the very start. The
                // second test prevents two paddings in a row from producing " * *".
                if (buffer.length() < 2 || buffer.lastIndexOf(" *") != buffer.length() - 2) {
                    buffer.append(" *");
                }
            }

            buffer.append('(');

            if (isLoggerName) {
                config.loggerNameGroupNumber = groupNumber;
                appendTextualPattern(buffer, allowSpaces);
            }
            else if (isClassName) {
                config.classNameGroupNumber = groupNumber;
                appendFullyQualifiedClassNamePattern(buffer);
            }
            else if (isDateTime) {
                config.dateTimeGroupNumber = groupNumber;
                config.simpleDateFormat = appendDateTimePattern(buffer, format);
            }
            else if (isFileName) {
                config.fileNameGroupNumber = groupNumber;
                appendFileNamePattern(buffer);
            }
            else if (isCaller) {
                appendTextualPattern(buffer, true);
            }
            else if (isLineNumber) {
                config.lineNumberGroupNumber = groupNumber;
                appendLineNumberPattern(buffer);
            }
            else if (isMessage) {
                config.messageGroupNumber = groupNumber;
                appendMessagePattern(buffer);
            }
            else if (isMethod) {
                config.methodNameGroupNumber = groupNumber;
                appendMethodNamePattern(buffer);
            }
            else if (isLevelName) {
                config.levelNameGroupNumber = groupNumber;
                appendLevelPattern(buffer);
            }
            else if (isMillisecsSinceStart) {
                config.dateTimeGroupNumber = groupNumber;
                config.inMilliseconds = true;
                config.simpleDateFormat = SIMPLE_DATE_FORMAT_ISO8601;
                appendMillisecsSinceApplicationStartPattern(buffer);
            }
            else if (isThreadName) {
                config.threadNameGroupNumber = groupNumber;
                appendTextualPattern(buffer,true);
            }
            else if (isContext) {
                config.contextGroupNumber = groupNumber;
                appendTextualPattern(buffer, true);
            }
            else {
                appendTextualPattern(buffer, true);
            }

            buffer.append(')');

            // Making the message and context groups optional lets an event match even when that
            // field is empty.
            if (isMessage || isContext) {
                buffer.append('?');
            }

            // A left-justified field is padded with spaces after it, so the regex allows spaces
            // once the group closes.
            if (minWidth > 0 && leftJustify) {
                if (buffer.lastIndexOf(" *") != buffer.length() - 2) {
                    buffer.append(" *");
                }
            }
        }

        private void appendTextualPattern(
                final StringBuffer buffer,
                final boolean allowSpaces) {
            // With spaces allowed, "\s*\S.*?" needs at least one non-space character and then
            // extends reluctantly until the following literal text or the anchor can match.
            // Without spaces, "\S+" takes a single token.
            buffer.append(allowSpaces ? "\\s*\\S.*?" : "\\S+");
        }

        private void appendFullyQualifiedClassNamePattern(
                final StringBuffer buffer) {
            buffer.append("[\\w.$]+");
        }

        private String appendDateTimePattern(
                final StringBuffer buffer,
                      String       format) {

            // A blank format and ISO8601 both use the ISO layout. ABSOLUTE and DATE are expanded,
            // and any other value is kept as a SimpleDateFormat pattern.
            if (StringHelper.isBlank(format)
                || format.equals("ISO8601")) {
                format = SIMPLE_DATE_FORMAT_ISO8601;
            }
            else if (format.equals("ABSOLUTE")) {
                format = SIMPLE_DATE_FORMAT_ABSOLUTE;
            }
            else if (format.equals("DATE")) {
                format = SIMPLE_DATE_FORMAT_DATE;
            }

            // quoteStart remembers where the last closing quote was, so that an opening quote
            // right after it can be recognised as a doubled quote.
            boolean quoted = false;
            int quoteStart = -1;
            boolean fieldOpen = false;
            char fieldChar = ' ';
            int fieldCount = 0;

            int length = format.length();
            // The loop runs one step past the end with c set to a space, so that a letter run
            // ending the format still gets flushed.
            for (int i = 0; i <= length; ++i) {
                char c = ' ';
                if (i < length) {
                    c = format.charAt(i);
                }

                // A run of identical letters is only emitted once a different character arrives.
                // The run's length decides the width, so "yyyy" is emitted once as \d{4} and not
                // four separate times.
                if (fieldOpen && c != fieldChar) {
                    switch (fieldChar) {
                        case 'G':
                        case 'E':
                        case 'a':
                            buffer.append("[a-zA-Z]+");
                            break;
                        case 'M':
                            // One or two M's are numeric months; three or more are month names.
                            if (fieldCount <= 2)
                                appendDateTimePatternNumber(buffer, fieldCount, 2);
                            else
                                buffer.append("[a-zA-Z]+");
                            break;
                        case 'z':
                            // Matches either a time-zone name made of one or more words, or an
                            // offset such as GMT+1:00.
                            buffer.append("(?:");
                            buffer.append("[a-zA-Z]+(?: +[a-zA-Z]+)*");
                            buffer.append('|');
                            buffer.append("GMT[+-]\\d{1,2}:\\d{2}");
                            buffer.append(')');
                            break;
                        case 'Z':
                            buffer.append("[-+]\\d{4}");
                            break;
                        case 'w':
                        case 'K':
                        case 'd':
                        case 's':
                        case 'H':
                        case 'k':
                        case 'h':
                        case 'm':
                            appendDateTimePatternNumber(buffer, fieldCount, 2);
                            break;
                        case 'W':
                        case 'F':
                            appendDateTimePatternNumber(buffer, fieldCount, 1);
                            break;
                        case 'D':
                            appendDateTimePatternNumber(buffer, fieldCount, 3);
                            break;
                        case 'S':
                            appendDateTimePatternNumber(buffer, fieldCount, 12);
                            break;
                        case 'y':
                            // "yy" allows one or two digits, and "yyyy" allows exactly four.
                            if (fieldCount <= 2)
                                appendDateTimePatternNumber(buffer, fieldCount, 2);
                            else
                                appendDateTimePatternNumber(buffer, fieldCount, 4);
                            break;
                        default:
                            buffer.append('@');
                    }
                    fieldOpen = false;
                    fieldChar = ' ';
                    fieldCount = 0;
                }

                if (i < length) {

                    // Inside quotes, characters are copied as they stand until the closing quote.
                    // For example, "'o''clock'" yields o'clock, because the quote that reopens
                    // right after a closing quote is emitted.
                    if (quoted) {

                        if (c == '\'') {
                            quoted = false;
                            quoteStart = i;

                        }
                        else {
                            buffer.append(c);
                        }

                    }
                    else if (c == '\'') {

                        quoted = true;
                        // two adjacent quotes stand for a literal quote
                        if (quoteStart >= 0 && quoteStart + 1 == i) {
                            buffer.append(c);
                        }
                        quoteStart = i;

                    }
                    else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {

                        fieldOpen = true;
                        fieldChar = c;
                        ++fieldCount;

                    }
                    else {
                        // Characters that are neither letters nor quotes, such as '-', ':', ','
                        // and spaces, are appended unescaped.
                        buffer.append(c);
                    }
                }
            }

            return format;
        }

        private void appendDateTimePatternNumber(
                final StringBuffer buffer,
                final int fieldCount,
                final int maxLength) {

            // A field longer than its usual width, for example yyyyy against a width of 4, accepts
            // extra leading zeros in front of the digits.
            if (fieldCount > maxLength) {
                buffer.append("0+");
            }
            buffer.append("\\d");
            // A field shorter than maxLength gets a range: "d" gives \d{1,2}, and "SSS" with a
            // width of 12 gives \d{3,12}. When the field reaches maxLength (above 1), the width is
            // fixed, so "HH" gives \d{2}. Thus "HH:mm:ss,SSS" becomes \d{2}:\d{2}:\d{2},\d{3,12}.
            if (fieldCount < maxLength || maxLength <= 1) {
                buffer.append("{");
                buffer.append(fieldCount);
                buffer.append(",");
                buffer.append(maxLength);
                buffer.append("}");
            }
            else if (fieldCount >= maxLength && maxLength > 1) {
                buffer.append("{");
                buffer.append(maxLength);
                buffer.append("}");
            }
        }

        private void appendFileNamePattern(
                final StringBuffer buffer) {
            buffer.append("[\\w.]+");
        }

        private void appendLineNumberPattern(
                final StringBuffer buffer) {
            buffer.append("-?[\\w.]+");
        }

        private void appendMessagePattern(
                final StringBuffer buffer) {
            buffer.append(".*");
        }

        private void appendMethodNamePattern(
                final StringBuffer buffer) {
            // The angle brackets allow constructor and static initializer names such as <init>.
            buffer.append("[\\w<>.]+");
        }

        private void appendLevelPattern(
                final StringBuffer buffer) {
            // Expects the level as uppercase letters only, such as INFO or WARN.
            buffer.append("[A-Z]+");
        }

        private void appendMillisecsSinceApplicationStartPattern(
                final StringBuffer buffer) {
            // %r produces a plain count of digits, which getDateTimeString later converts into a
            // date.
            buffer.append("\\d+");
        }

    }

}
