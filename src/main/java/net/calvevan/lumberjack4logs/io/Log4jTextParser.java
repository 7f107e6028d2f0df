package net.calvevan.lumberjack4logs.io;

import net.calvevan.lumberjack4logs.util.StringHelper;

/**
 * Log4j based reader for parsing textual trace files
 * with a log4j layout pattern.
 */
public class Log4jTextParser extends RegexTextParser {

    private final String title;
    private final String layoutPattern;
    private final String fileExtension;

    /**
     * Constructs a Log4jTextParser with the supplied title and layout pattern
     * and an empty file extension.
     *
     * @param   title             arbitrary name of the parser
     * @param   layoutPattern   a log4j layout pattern
     */
    public Log4jTextParser(final String title, final String layoutPattern) {
        // An empty extension is used when none is given.
        this(title, layoutPattern, "");
    }

    /**
     * Constructs a Log4jTextParser with the supplied title, layout pattern
     * and file extension.
     *
     * @param   title             arbitrary name of the parser
     * @param   layoutPattern   a log4j layout pattern
     * @param   fileExtension   the file extension returned by
     *                            {@link RegexTextParser#getFileExtension getFileExtension()}
     */
    public Log4jTextParser(
            final String title,
            final String layoutPattern,
            final String fileExtension) {
        this.title = title;
        this.layoutPattern = layoutPattern;
        this.fileExtension = fileExtension;
        // The layout pattern is converted to regexes once, here. No language is passed, so
        // getLanguage of the configuration returns null.
        initialize(new Log4jRegexConfig(layoutPattern));

    }

    /**
     * Gets a name describing the text parser.
     *
     * @return a name describing the parser
     */
    @Override
    public String getTitle() {
        // A blank or null title falls back to the default name.
        if (StringHelper.isNotBlank(title))
            return title;
        else
            return "Log4j-Text-Parser";
    }

    /**
     * Gets the author of the text parser.
     *
     * @return the name of the authors
     */
    @Override
    public String getAuthor() {
        return "Alex Sample";
    }

    /**
     * Gets the version of the text parser.
     *
     * @return the version of the parser
     */
    @Override
    public String getVersion() {
        return "v1.1.0";
    }

    /**
     * Gets the description of the text parser.
     *
     * @return text describing the parser's functionality
     */
    @Override
    public String getDescription() {
        // The raw layout pattern is included so that parsers built from different layouts can be
        // told apart.
        return "Log4j based reader for parsing textual trace files with layout pattern: "
            + layoutPattern;
    }

    /**
     * Gets the release notes of the text parser.
     *
     * @return text describing the parser's release notes
     */
    @Override
    public String getReleaseNotes() {
        return "v1.0.0 - initial version"
            + "\nv1.0.1 - added title"
            + "\nv1.1.0 - refactored";
    }

    /**
     * @return the file extension delegated by the constructor
     *         {@link #Log4jTextParser(String, String, String)}.
     */
    @Override
    public String getFileExtension() {
        return fileExtension;
    }

}
