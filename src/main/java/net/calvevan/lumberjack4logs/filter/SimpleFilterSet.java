package net.calvevan.lumberjack4logs.filter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.level.LevelWrapper;
import net.calvevan.lumberjack4logs.time.DisplayedTimeStampFormat;
import net.calvevan.lumberjack4logs.util.StringHelper;
import net.calvevan.lumberjack4logs2.filter.EntryFilter;
import net.calvevan.lumberjack4logs2.filter.EntryFilterFactory;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A complex filter.
 * The filter can check every field against
 *    
 *  - a filter string,
 *  - a matcher for regular expression
 *  - an inverse marker
 *
 */
@SuppressWarnings("restriction")
public class SimpleFilterSet extends AbstractFilter implements Serializable {

    @SuppressWarnings("hiding")
    private static final Logger LOGGER = Logger.getLogger(SimpleFilterSet.class);
    
    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -7287664593554359045L;

    private final DisplayedTimeStampFormat dateTimeFormatter = new DisplayedTimeStampFormat();
    private SimpleFilter parent;
    private boolean partOfOrGroup;
    private EntryFilter entryFilterObj;
    private EntryFilter messageFilterObj;
    private EntryFilter timeFilterObj;
    private Level levelFilter;
    private boolean levelInverse;
    private boolean levelSingle;
    /**
     * The initial values of the On flags do not survive construction, because resetAll sets them
     * all to false.
     */
    private boolean levelFilterOn = true;
    private EntryFilter levelFilterObj;
    private String threadFilter;
    private boolean threadInverse;
    private boolean threadRegExpr;
    private boolean threadCase;
    private boolean threadFilterOn = false;
    private EntryFilter threadFilterObj;
    private String loggerFilter;
    private boolean loggerInverse;
    private boolean loggerRegExpr;
    private boolean loggerCase;
    private boolean loggerFilterOn = false;
    /**
     * transient, so the matcher is not part of the serialized form; readObject rebuilds it. Only
     * the createXMatcher methods assign it.
     */
    private transient Matcher loggerMatcher;
    private EntryFilter loggerFilterObj;
    private String contextFilter;
    private boolean contextInverse;
    private boolean contextRegExpr;
    private boolean contextCase;
    private boolean contextFilterOn = false;
    private transient Matcher contextMatcher;
    private EntryFilter contextFilterObj;
    private String message1Filter;
    private boolean message1Inverse;
    private boolean message1RegExpr;
    private boolean message1Case;
    private boolean message1Or;
    private boolean message1FilterOn;
    private transient Matcher message1Matcher; 
    private EntryFilter message1FilterObj;
    private String message2Filter;
    private boolean message2Inverse;
    private boolean message2RegExpr;
    private boolean message2Case;
    private boolean message2Or;
    private boolean message2FilterOn;
    private transient Matcher message2Matcher; 
    private EntryFilter message2FilterObj;
    private String message3Filter;
    private boolean message3Inverse;
    private boolean message3RegExpr;
    private boolean message3Case;
    private boolean message3Or;
    private boolean message3FilterOn;
    private transient Matcher message3Matcher; 
    private EntryFilter message3FilterObj;
    private String timeFromFilter;
    private boolean timeFromInverse;
    private boolean timeFromExclusive;
    private boolean timeFromFilterOn;
    private TimeStamp timeFromFilterTimeStamp;
    private EntryFilter timeFromFilterObj;
    private String timeToFilter;
    private boolean timeToInverse;
    private boolean timeToExclusive;
    private boolean timeToFilterOn;
    private TimeStamp timeToFilterTimeStamp;
    private EntryFilter timeToFilterObj;
    private String locationFilter;
    private boolean locationInverse;
    private boolean locationRegExpr;
    private boolean locationCase;
    private boolean locationFilterOn;
    private transient Matcher locationMatcher;
    private EntryFilter locationFilterObj;
    private boolean traceInverse;
    private boolean traceYes;
    private boolean traceMsg;
    private EntryFilter traceYesFilterObj;

    
    /**
     * Create a complex filter.
     */
    public SimpleFilterSet(SimpleFilter parent) {
        // parent has to be assigned before resetAll, because resetAll announces the change through
        // parent. A null parent makes construction fail with a NullPointerException.
        this.parent = parent;
        partOfOrGroup = false;
        // resetAll overwrites the field initializers; levelFilterOn, for example, starts as true
        // but is false after construction.
        resetAll();

    }

    /**
     * The matchers are transient, so they are rebuilt from the restored strings and markers.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        createLoggerMatcher();
        createContextMatcher();
        createMessage1Matcher();
        createMessage2Matcher();
        createMessage3Matcher();
        createLocationMatcher();
    }

    /**
     * Announce change of filter.
     */
    private void fireFilterChanged() {
        parent.fireFilterChanged();
    }

    /**
     * Reset all settings to default, that means "do not filter".
     * Announce change of filter.
     */
    public synchronized void resetAll() {
        // After a reset the entry filter is alwaysTrue itself, not a chain rebuilt from the
        // partial filters, which are all null. partOfOrGroup keeps its value.
        entryFilterObj = EntryFilterFactory.alwaysTrue(); 
        messageFilterObj = null;
        timeFilterObj = null;
        levelFilter = LevelWrapper.getLowestLevel();
        levelInverse = false;
        levelSingle = false;
        levelFilterOn = false;
        levelFilterObj = null;
        threadFilter = "";
        threadInverse = false;
        threadRegExpr = false;
        threadCase = false;
        threadFilterOn = false;
        threadFilterObj = null;
        loggerFilter="";
        loggerInverse = false;
        loggerRegExpr = false;
        loggerCase = false;
        loggerFilterOn = false;
        loggerMatcher = null; 
        loggerFilterObj = null;
        contextFilter="";
        contextInverse = false;
        contextRegExpr = false;
        contextCase = false;
        contextFilterOn = false;
        contextMatcher = null; 
        contextFilterObj = null;
        message1Filter="";
        message1Inverse = false;
        message1RegExpr = false;
        message1Case = false;
        message1Or = false;
        message1FilterOn = false;
        message1Matcher = null;
        message1FilterObj = null;
        message2Filter="";
        message2Inverse = false;
        message2RegExpr = false;
        message2Case = false;
        message2Or = false;
        message2FilterOn = false;
        message2Matcher = null;
        message2FilterObj = null;
        message3Filter="";
        message3Inverse = false;
        message3RegExpr = false;
        message3Case = false;
        message3Or = false;
        message3FilterOn = false;
        message3Matcher = null;
        message3FilterObj = null;
        timeFromFilter = "";
        timeFromInverse = false;
        timeFromExclusive = false;
        timeFromFilterOn = false;
        timeFromFilterTimeStamp = null;
        timeFromFilterObj = null;
        timeToFilter = "";
        timeToInverse = false;
        timeToExclusive = false;
        timeToFilterOn = false;
        timeToFilterTimeStamp = null;
        timeToFilterObj = null;
        locationFilter="";
        locationInverse = false;
        locationRegExpr = false;
        locationCase = false;
        locationFilterOn = false;
        locationMatcher = null;
        locationFilterObj = null;
        traceInverse = false;
        traceYes = false;
        traceMsg = false;
        traceYesFilterObj = null;
        // One notification covers the whole reset; no adjust method runs here.
        fireFilterChanged();
    }

    /**
     * Is this filter empty, i.e. ignoring this filter is the same as
     * using this filter?
     * @return true, <=> entry will be accepted
     */
    public synchronized boolean isEmpty() {
        // Emptiness is judged from the filter strings and markers, not from the On flags.
        return isLevelEmpty() && isThreadEmpty() && isLoggerEmpty()&& isContextEmpty()
                && isMessage1Empty()&& isMessage2Empty()&& isMessage3Empty()
                && isTimeFromEmpty()&& isTimeToEmpty()
                && isLocationEmpty()&& isTraceEmpty();
    }

    /**
     * Is this filter part of OR group or AND group?
     * @return true, <=> part of OR group
     */
    public boolean isPartOfOrGroup() {
        return partOfOrGroup;
    }


    /**
     * Set to OR group or AND group.
     * @param partOfOrGroup OR group <=> true 
     */
    public synchronized void setPartOfOrGroup(boolean partOfOrGroup) {
        // Changing the group neither rebuilds the entry filter nor announces a change.
        this.partOfOrGroup = partOfOrGroup;
    }

    /**
     * Adjust the entry filter after change of any partial filter.
     * Announce the filter change.
     */
    private void adjustEntryFilterObj() {
        // The chain ANDs, in this order: time, trace yes/no, level, thread, logger, context,
        // message group and location. An inactive partial filter is null. The alwaysTrue operand
        // gives the chain a base even when every partial filter is null. The whole chain is
        // rebuilt after any partial change, so entryFilterObj always reflects all partial filters.
        entryFilterObj =
                EntryFilterFactory.and(EntryFilterFactory.alwaysTrue(),
                        EntryFilterFactory.and(timeFilterObj,
                                EntryFilterFactory.and(traceYesFilterObj,
                                        EntryFilterFactory.and(levelFilterObj,
                                                EntryFilterFactory.and(threadFilterObj,
                                                        EntryFilterFactory.and(loggerFilterObj,
                                                                EntryFilterFactory.and(contextFilterObj,
                                                                        EntryFilterFactory.and(messageFilterObj, locationFilterObj))))))));
        // Every change path ends here, so each setter call that changes something notifies the
        // parent exactly once.
        fireFilterChanged();
    }

    /**
     * Adjust the message filter after message change in one message.
     * Also adjust entry filter.
     */
    private void adjustMessageFilterObj() {
        messageFilterObj = null;
        // Grouping rule. Two or more Or markers join all three message filters with OR. A single
        // Or marker joins its filter by OR with one other filter and ANDs the result with the
        // third: message1 with message3, message2 with message1, message3 with message2. With no
        // Or marker all three are ANDed. Inactive message filters are null here and are passed to
        // the factory as they are.
        if ((message1Or && message2Or) || (message1Or && message3Or) || (message2Or && message3Or)) {
            messageFilterObj = 
                    EntryFilterFactory.or(
                            EntryFilterFactory.or(message1FilterObj, message2FilterObj),
                            message3FilterObj);
        } else if (message1Or) {
            // Only message1Or set: (message1 OR message3) AND message2.
            messageFilterObj = 
                    EntryFilterFactory.and(
                            EntryFilterFactory.or(message1FilterObj, message3FilterObj),
                            message2FilterObj);
        } else if (message2Or) {
            // Only message2Or set: (message1 OR message2) AND message3.
            messageFilterObj = 
                    EntryFilterFactory.and(
                            EntryFilterFactory.or(message1FilterObj, message2FilterObj),
                            message3FilterObj);
        } else if (message3Or) {
            // Only message3Or set: (message2 OR message3) AND message1.
            messageFilterObj = 
                    EntryFilterFactory.and(
                            EntryFilterFactory.or(message2FilterObj, message3FilterObj),
                            message1FilterObj);
        } else {
            messageFilterObj = 
                    EntryFilterFactory.and(EntryFilterFactory.and(message1FilterObj, message2FilterObj), message3FilterObj);
        }
        adjustEntryFilterObj();
    }   

    /**
     * Adjust the time filter after change of the time from or time to filter.
     * Also adjust the entry filter.
     */
    private void adjustTimeFilterObj() {
        // With both bounds inverted the filter accepts what lies outside the interval: NOT(from
        // AND to) equals NOT from OR NOT to. Every other combination of inverse markers ANDs the
        // two bounds.
        timeFilterObj = 
                timeFromInverse && timeToInverse ?
                EntryFilterFactory.or(timeFromFilterObj, timeToFilterObj) :
                    EntryFilterFactory.and(timeFromFilterObj, timeToFilterObj);
        adjustEntryFilterObj();
    }

    /**
     * Get the state of the level filter.
     * @return true, <=> not a single or inversed level is set, that means the level filter has no effect
     */
    public synchronized boolean isLevelEmpty() {
        // The level filter is empty only at the lowest level with neither single nor inverse set.
        // Any other combination switches it on.
        return levelFilter.equals(LevelWrapper.getLowestLevel()) &&
                !levelSingle && !levelInverse;
    }

    /**
     * Get the level filter.
     * @return the level, interpreted through match type single or off
     */
    public synchronized Level getLevel() {
        return levelFilter;
    }

    /**
     * Set level filter.
     * @param levelFilter level, interpreted through match type single or off
     * announce change of the filter.
     */
    public synchronized void setLevel(Level levelFilter) {
        // A null level is ignored, and an equal level causes no rebuild and no notification.
        if (levelFilter != null && !levelFilter.equals(this.levelFilter)) {
            this.levelFilter = levelFilter;
            // The On flag has to be recomputed before the rebuild, because adjustLevelFilterObj
            // reads it.
            this.levelFilterOn = !this.isLevelEmpty();
            adjustLevelFilterObj();
        }
    }

    /**
     * Get the state of the level filter inverse marker.
     * @return inverse level filter?
     */
    public synchronized boolean isLevelInverse() {
        return levelInverse;
    }

    /**
     * Set level inverse filter.
     * @param levelInverse inverse level filter? 
     * announce change of the filter.
     */
    public synchronized void setLevelInverse(boolean levelInverse) {
        if (levelInverse != this.levelInverse) {
            this.levelInverse = levelInverse;
            this.levelFilterOn = !this.isLevelEmpty();
            adjustLevelFilterObj();
        }
    }

    /**
     * Get match type "single" marker.
     * @return levelfilter is "single", not "off" and everything above
     */
    public synchronized boolean isLevelSingle() {
            return levelSingle;
    }

    /**
     * Set match type "single" marker.
     * @param levelSingle levelfilter is "single", not "off" and everything above
     * announce change of the filter.
     */
    public synchronized void setLevelSingle(boolean levelSingle) {
        if (levelSingle != this.levelSingle) {
            this.levelSingle = levelSingle;
            this.levelFilterOn = !this.isLevelEmpty();
            adjustLevelFilterObj();
        }
    }

    /**
     * Adjust the level filter after change of level, level inverse or match type.
     * Announce change of filter to listeners. 
     */
    private void adjustLevelFilterObj() {
        // When the flag is off, null leaves the level filter out of the entry chain.
        this.levelFilterObj = 
                this.levelFilterOn ? 
                        EntryFilterFactory.level(levelFilter, levelSingle, levelInverse) : null;
        adjustEntryFilterObj();
    }
    
    /**
     * Get the state of the thread filter.
     * @return true, <=> no thread independent of marker "inverse" and match types set
     */
    public synchronized boolean isThreadEmpty() {
        // Emptiness depends only on the string. The inverse, regular expression and case markers
        // have no effect on their own.
        return StringHelper.isEmpty(this.threadFilter);
    }

    /**
     * Get the thread filter.
     * @return thread name
     */
    public synchronized String getThread() {
        return this.threadFilter;
    }

    /**
     * Set thread filter.
     * @param thread thread name
     * announce change of the filter.
     */
    public synchronized void setThread(String thread) {
        if (thread != null) {
            // Thread and logger names are stored trimmed. Context, message and location strings
            // are stored as given.
            String trimmedThread = trimString(thread);
            if (!trimmedThread.equals(this.threadFilter)) {
                this.threadFilter = trimmedThread;
                // The filter is on exactly when the trimmed name is non-empty.
                this.threadFilterOn = this.threadFilter.length() > 0;
                adjustThreadFilterObj();
            } else if (!thread.equals(this.threadFilter)){
                adjustThreadFilterObj();
            }
        }
    }

    /**
     * Get the state of the thread filter inverse marker.
     * @return inverse thread filter?
     */
    public synchronized boolean isThreadInverse() {
        return threadInverse;
    }

    /**
     * Set thread inverse filter.
     * @param threadInverse inverse thread filter?
     * announce change of the filter.
     */
    public synchronized void setThreadInverse(boolean threadInverse) {
        if (threadInverse != this.threadInverse) {
            this.threadInverse = threadInverse;
            adjustThreadFilterObj();
        }
    }

    /**
     * Get the state of the thread filter regular expression marker.
     * @return real regular expression?
     */
    public synchronized boolean isThreadRegExpr() {
        return threadRegExpr;
    }

    /**
     * Set thread filter regular expression marker.
     * @param threadRegExpr real regular expression?
     * announce change of the filter.
     */
    public synchronized void setThreadRegExpr(boolean threadRegExpr) {
        if (threadRegExpr != this.threadRegExpr) {
            this.threadRegExpr = threadRegExpr;
            adjustThreadFilterObj();
        }
    }

    /**
     * Get the state of the thread filter case sensitive marker.
     * @return case sensitive?
     */
    public synchronized boolean isThreadCase() {
        return threadCase;
    }

    /**
     * Set thread filter case sensitive marker.
     * @param threadCase case sensitive?
     * announce change of the filter.
     */
    public synchronized void setThreadCase(boolean threadCase) {
        if (threadCase != this.threadCase) {
            this.threadCase = threadCase;
            adjustThreadFilterObj();
        }
    }

    /**
     * Adjust the thread filter after change of threadFilter.
     * Announce change of filter to listeners. 
     */
    private void adjustThreadFilterObj() {
        try {
            this.threadFilterObj = 
                    this.threadFilterOn ? 
                            EntryFilterFactory.thread(
                                    threadFilter, threadRegExpr, threadCase, threadInverse) : null;
        } catch (PatternSyntaxException ex) {
            // As in the createXMatcher methods, an invalid expression leaves the filter out and
            // is only logged.
            this.threadFilterObj = null;
            LOGGER.error(ex.getMessage(), ex);
        }
        adjustEntryFilterObj();
    }
    
    /**
     * Get the state of the logger filter.
     * @return true, <=> no logger independent of marker "inverse" and match types set
     */
    public synchronized boolean isLoggerEmpty() {
        return StringHelper.isEmpty(this.loggerFilter);
    }

    /**
     * Get the logger filter.
     * @return logger matcher
     */
    public synchronized String getLogger() {
        return this.loggerFilter;
    }

    /**
     * Set logger filter.
     * @param logger logger name
     * announce change of the filter.
     */
    public synchronized void setLogger(String logger) {
        if (logger != null) {
            String trimmedLogger = trimString(logger);
            if (!trimmedLogger.equals(this.loggerFilter)) {
                this.loggerFilter = trimmedLogger;
                this.loggerFilterOn = this.loggerFilter.length() > 0;
                // createLoggerMatcher has to run before adjustLoggerFilterObj. An invalid
                // expression clears loggerFilterOn there, and the adjust step then leaves the
                // logger filter out instead of building it.
                createLoggerMatcher();
                adjustLoggerFilterObj();
            } else if (!logger.equals(this.loggerFilter)){
                adjustLoggerFilterObj();
            }
        }
    }

    /**
     * Update logger matcher object after change of logger matcher,
     * regular expression marker or case sensitivity.
     */
    private void createLoggerMatcher() {
        // In this class the matcher is used only by getLoggerMatchIndices for highlighting;
        // entries are filtered by loggerFilterObj.
        this.loggerMatcher = null;
        this.loggerFilterOn = this.loggerFilter.length() > 0;
        if (this.loggerFilterOn && this.loggerRegExpr) {
            try {
                Pattern pattern = 
                        Pattern.compile(
                                this.loggerFilter,
                                (this.loggerCase ? 0 : Pattern.CASE_INSENSITIVE) | Pattern.DOTALL);
                // The matcher is bound to an empty input here; findFragmentIndices rebinds it to
                // the real text with reset.
                this.loggerMatcher = pattern.matcher("");
            } catch (PatternSyntaxException ex) {
                // An invalid expression switches the filter off and is only logged; the exception
                // does not reach the caller. The filter string is kept, so isLoggerEmpty still
                // returns false, and the next call, e.g. with the marker off, switches it on again.
                this.loggerFilterOn = false;
                LOGGER.error(ex.getMessage(), ex);
            }
        }
        
    }

    /**
     * Get the state of the logger filter inverse marker.
     * @return inverse logger filter?
     */
    public synchronized boolean isLoggerInverse() {
        return loggerInverse;
    }

    /**
     * Set logger inverse filter.
     * @param loggerInverse inverse logger filter?
     * announce change of the filter.
     */
    public synchronized void setLoggerInverse(boolean loggerInverse) {
        if (loggerInverse != this.loggerInverse) {
            this.loggerInverse = loggerInverse;
            adjustLoggerFilterObj();
        }
    }

    /**
     * Get the state of the logger filter regular expression marker.
     * @return real regular expression?
     */
    public synchronized boolean isLoggerRegExpr() {
        return loggerRegExpr;
    }

    /**
     * Set logger filter regular expression marker.
     * @param loggerRegExpr real regular expression?
     * announce change of the filter.
     */
    public synchronized void setLoggerRegExpr(boolean loggerRegExpr) {
        if (loggerRegExpr != this.loggerRegExpr) {
            this.loggerRegExpr = loggerRegExpr;
            createLoggerMatcher();
            adjustLoggerFilterObj();
        }
    }

    /**
     * Get the state of the logger filter case sensitive marker.
     * @return case sensitive?
     */
    public synchronized boolean isLoggerCase() {
        return loggerCase;
    }

    /**
     * Set logger filter case sensitive marker.
     * @param loggerCase case sensitive?
     * announce change of the filter.
     */
    public synchronized void setLoggerCase(boolean loggerCase) {
        if (loggerCase != this.loggerCase) {
            this.loggerCase = loggerCase;
            createLoggerMatcher();
            adjustLoggerFilterObj();
        }
    }

    /**
     * Adjust the logger filter after change of loggerFilter, loggerRegExpr or loggerCase.
     */
    private void adjustLoggerFilterObj() {
        this.loggerFilterObj = 
                this.loggerFilterOn ? 
                        EntryFilterFactory.logger(
                                loggerFilter, loggerRegExpr, loggerCase, loggerInverse) : null;
        adjustEntryFilterObj();
    }

    /**
     * Get the state of the context filter.
     * @return true, <=> empty context filter with all context filter settings 
     */
    public synchronized boolean isContextEmpty() {
        return StringHelper.isEmpty(this.contextFilter);
    }

    /**
     * Get the context filter.
     * @return context expression
     */
    public synchronized String getContext() {
        return this.contextFilter;
    }

    /**
     * Set context filter.
     * @param context context expression
     * announce change of the filter.
     */
    public synchronized void setContext(String context) {
        if (context != null && !context.equals(this.contextFilter)) {
            this.contextFilter = context;
            this.contextFilterOn = this.contextFilter.length() > 0;
            createContextMatcher();
            adjustContextFilterObj();
        }
    }

    /**
     * Update context matcher object after change of context matcher,
     * regular expression marker or case sensitivity.
     */
    private void createContextMatcher() {
        this.contextMatcher = null;
        this.contextFilterOn = this.contextFilter.length() > 0;
        if (this.contextFilterOn && this.contextRegExpr) {
            try {
                Pattern pattern = 
                        Pattern.compile(
                                this.contextFilter,
                                (this.contextCase ? 0 : Pattern.CASE_INSENSITIVE) | Pattern.DOTALL);
                this.contextMatcher = pattern.matcher("");
            } catch (PatternSyntaxException ex) {
                this.contextFilterOn = false;
                LOGGER.error(ex.getMessage(), ex);
            }
        }
        
    }

    /**
     * Get the state of the context filter inverse marker.
     * @return inverse context filter?
     */
    public synchronized boolean isContextInverse() {
        return contextInverse;
    }

    /**
     * Set context inverse filter.
     * @param contextInverse inverse context filter?
     * announce change of the filter.
     */
    public synchronized void setContextInverse(boolean contextInverse) {
        if (contextInverse != this.contextInverse) {
            this.contextInverse = contextInverse;
            adjustContextFilterObj();
        }
    }

    /**
     * Get the state of the context filter regular expression marker.
     * @return real regular expression?
     */
    public synchronized boolean isContextRegExpr() {
        return contextRegExpr;
    }

    /**
     * Set context filter regular expression marker.
     * @param contextRegExpr real regular expression?
     * announce change of the filter.
     */
    public synchronized void setContextRegExpr(boolean contextRegExpr) {
        if (contextRegExpr != this.contextRegExpr) {
            this.contextRegExpr = contextRegExpr;
            createContextMatcher();
            adjustContextFilterObj();
        }
    }

    /**
     * Get the state of the context filter case sensitive marker.
     * @return case sensitive?
     */
    public synchronized boolean isContextCase() {
        return contextCase;
    }

    /**
     * Set context filter case sensitive marker.
     * @param contextCase case sensitive?
     * announce change of the filter.
     */
    public synchronized void setContextCase(boolean contextCase) {
        if (contextCase != this.contextCase) {
            this.contextCase = contextCase;
            createContextMatcher();
            adjustContextFilterObj();
        }
    }

    /**
     * Adjust the context filter after change of contextFilter, contextRegExpr or contextCase.
     */
    private void adjustContextFilterObj() {
        this.contextFilterObj = 
                this.contextFilterOn ? 
                        EntryFilterFactory.context(contextFilter, contextRegExpr, contextCase, contextInverse) : null;
        adjustEntryFilterObj();
    }

    /**
     * Get the state of message1 filter.
     * @return true, <=> empty message1 filter with all message1 filter settings 
     */
    public synchronized boolean isMessage1Empty() {
        return StringHelper.isEmpty(this.message1Filter);
    }

    /**
     * Get message1 filter.
     * @return message1 string
     */
    public synchronized String getMessage1() {
        return this.message1Filter;
    }

    /**
     * Set message1 filter.
     * @param message1 message1 string
     * announce change of the filter.
     */
    public synchronized void setMessage1(String message1) {
        if (message1 != null && !message1.equals(this.message1Filter)) {
            this.message1Filter = message1;
            this.message1FilterOn = this.message1Filter.length() > 0;
            createMessage1Matcher();
            adjustMessage1FilterObj();
        }
    }

    /**
     * Update message1 matcher object after change of message1 matcher,
     * regular expression marker or case sensitivity.
     */
    private void createMessage1Matcher() {
        this.message1Matcher = null;
        this.message1FilterOn = this.message1Filter.length() > 0;
        if (this.message1FilterOn && this.message1RegExpr) {
            try {
                Pattern pattern = 
                        Pattern.compile(
                                this.message1Filter,
                                (this.message1Case ? 0 : Pattern.CASE_INSENSITIVE) | Pattern.DOTALL);
                this.message1Matcher = pattern.matcher("");
            } catch (PatternSyntaxException ex) {
                this.message1FilterOn = false;
                LOGGER.error(ex.getMessage(), ex);
            }
        }
        
    }

    /**
     * Get the state of the filter inverse marker.
     * @return inverse message1 filter?
     */
    public synchronized boolean isMessage1Inverse() {
        return message1Inverse;
    }

    /**
     * Set inverse mesage1 filter.
     * @param message1Inverse inverse message1 filter?
     * announce change of the filter.
     */
    public synchronized void setMessage1Inverse(boolean message1Inverse) {
        if (message1Inverse != this.message1Inverse) {
            this.message1Inverse = message1Inverse;
            adjustMessage1FilterObj();
        }
    }

    /**
     * Get the state of the message1 filter regular expression marker.
     * @return real regular expression?
     */
    public synchronized boolean isMessage1RegExpr() {
        return message1RegExpr;
    }

    /**
     * Set message1 filter regular expression marker.
     * @param message1RegExpr real regular expression?
     * announce change of the filter.
     */
    public synchronized void setMessage1RegExpr(boolean message1RegExpr) {
        if (message1RegExpr != this.message1RegExpr) {
            this.message1RegExpr = message1RegExpr;
            createMessage1Matcher();
            adjustMessage1FilterObj();
        }
    }

    /**
     * Get the state of the message1 filter case sensitive marker.
     * @return case sensitive?
     */
    public synchronized boolean isMessage1Case() {
        return message1Case;
    }

    /**
     * Set message1 filter case sensitive marker.
     * @param message1Case case sensitive?
     * announce change of the filter.
     */
    public synchronized void setMessage1Case(boolean message1Case) {
        if (message1Case != this.message1Case) {
            this.message1Case = message1Case;
            createMessage1Matcher();
            adjustMessage1FilterObj();
        }
    }

    /**
     * Get the state of the message1 filter group of filter markers.
     * @return or group?
     */
    public synchronized boolean isMessage1Or() {
        return message1Or;
    }

    /**
     * Set message1 filter group of filter markers.
     * @param message1Or message1 filter in or group?
     * announce change of the filter.
     */
    public synchronized void setMessage1Or(boolean message1Or) {
        if (message1Or != this.message1Or) {
            this.message1Or = message1Or;
            adjustMessageFilterObj();
        }
    }

    /**
     * Adjust the content and the text properties of message1 filter after change of
     * message1Filter, message1RegExpr, message1Inverse or message1Case.
     */
    private void adjustMessage1FilterObj() {
        // traceMsg is passed into every message filter, so a change of traceMsg has to rebuild all
        // three of them (see adjustTraceMsgFilterObj).
        this.message1FilterObj = 
                this.message1FilterOn ? 
                        EntryFilterFactory.messageWithStacktraceText(
                                message1Filter, message1RegExpr, message1Case, message1Inverse, traceMsg) : null;
        adjustMessageFilterObj();
    }

    /**
     * Get the state of message2 filter.
     * @return true, <=> empty message2 filter with all message2 filter settings 
     */
    public synchronized boolean isMessage2Empty() {
        return StringHelper.isEmpty(this.message2Filter);
    }

    /**
     * Get message2 filter.
     * @return message2 string
     */
    public synchronized String getMessage2() {
        return this.message2Filter;
    }

    /**
     * Set message2 filter.
     * @param message2 message2 string
     * announce change of the filter.
     */
    public synchronized void setMessage2(String message2) {
        if (message2 != null && !message2.equals(this.message2Filter)) {
            this.message2Filter = message2;
            this.message2FilterOn = this.message2Filter.length() > 0;
            createMessage2Matcher();
            adjustMessage2FilterObj();
        }
    }

    /**
     * Update message2 matcher object after change of message2 matcher,
     * regular expression marker or case sensitivity.
     */
    private void createMessage2Matcher() {
        this.message2Matcher = null;
        this.message2FilterOn = this.message2Filter.length() > 0;
        if (this.message2FilterOn && this.message2RegExpr) {
            try {
                Pattern pattern = 
                        Pattern.compile(
                                this.message2Filter,
                                (this.message2Case ? 0 : Pattern.CASE_INSENSITIVE) | Pattern.DOTALL);
                this.message2Matcher = pattern.matcher("");
            } catch (PatternSyntaxException ex) {
                this.message2FilterOn = false;
                LOGGER.error(ex.getMessage(), ex);
            }
        }        
    }

    /**
     * Get the state of the filter inverse marker.
     * @return inverse message2 filter?
     */
    public synchronized boolean isMessage2Inverse() {
        return message2Inverse;
    }

    /**
     * Set inverse mesage2 filter.
     * @param message2Inverse inverse message2 filter?
     * announce change of the filter.
     */
    public synchronized void setMessage2Inverse(boolean message2Inverse) {
        if (message2Inverse != this.message2Inverse) {
            this.message2Inverse = message2Inverse;
            adjustMessage2FilterObj();
        }
    }

    /**
     * Get the state of the message2 filter regular expression marker.
     * @return real regular expression?
     */
    public synchronized boolean isMessage2RegExpr() {
        return message2RegExpr;
    }

    /**
     * Set message2 filter regular expression marker.
     * @param message2RegExpr real regular expression?
     * announce change of the filter.
     */
    public synchronized void setMessage2RegExpr(boolean message2RegExpr) {
        if (message2RegExpr != this.message2RegExpr) {
            this.message2RegExpr = message2RegExpr;
            createMessage2Matcher();
            adjustMessage2FilterObj();
        }
    }

    /**
     * Get the state of the message2 filter case sensitive marker.
     * @return case sensitive?
     */
    public synchronized boolean isMessage2Case() {
        return message2Case;
    }

    /**
     * Set message2 filter case sensitive marker.
     * @param message2Case case sensitive?
     * announce change of the filter.
     */
    public synchronized void setMessage2Case(boolean message2Case) {
        if (message2Case != this.message2Case) {
            this.message2Case = message2Case;
            createMessage2Matcher();
            adjustMessage2FilterObj();
        }
    }

    /**
     * Get the state of the message2 filter group of filter markers.
     * @return or group?
     */
    public synchronized boolean isMessage2Or() {
        return message2Or;
    }

    /**
     * Set message2 filter group of filter markers.
     * @param message2Or message2 filter in or group?
     * announce change of the filter.
     */
    public synchronized void setMessage2Or(boolean message2Or) {
        if (message2Or != this.message2Or) {
            this.message2Or = message2Or;
            adjustMessageFilterObj();
        }
    }

    /**
     * Adjust the content and the text properties of message2 filter after change of
     * message2Filter, message2RegExpr, message2Inverse or message2Case.
     */
    private void adjustMessage2FilterObj() {
        this.message2FilterObj = 
                this.message2FilterOn ? 
                        EntryFilterFactory.messageWithStacktraceText(
                                message2Filter, message2RegExpr, message2Case, message2Inverse, traceMsg) : null;
        adjustMessageFilterObj();
    }

    /**
     * Get the state of message3 filter.
     * @return true, <=> empty message3 filter with all message3 filter settings 
     */
    public synchronized boolean isMessage3Empty() {
        return StringHelper.isEmpty(this.message3Filter);
    }

    /**
     * Get message3 filter.
     * @return message3 string
     */
    public synchronized String getMessage3() {
        return this.message3Filter;
    }

    /**
     * Set message3 filter.
     * @param message3 message3 string
     * announce change of the filter.
     */
    public synchronized void setMessage3(String message3) {
        if (message3 != null && !message3.equals(this.message3Filter)) {
            this.message3Filter = message3;
            this.message3FilterOn = this.message3Filter.length() > 0;
            createMessage3Matcher();
            adjustMessage3FilterObj();
        }
    }

    /**
     * Update message3 matcher object after change of message3 matcher,
     * regular expression marker or case sensitivity.
     */
    private void createMessage3Matcher() {
        this.message3Matcher = null;
        this.message3FilterOn = this.message3Filter.length() > 0;
        if (this.message3FilterOn && this.message3RegExpr) {
            try {
                Pattern pattern = 
                        Pattern.compile(
                                this.message3Filter,
                                (this.message3Case ? 0 : Pattern.CASE_INSENSITIVE) | Pattern.DOTALL);
                this.message3Matcher = pattern.matcher("");
            } catch (PatternSyntaxException ex) {
                this.message3FilterOn = false;
                LOGGER.error(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Get the state of the filter inverse marker.
     * @return inverse message3 filter?
     */
    public synchronized boolean isMessage3Inverse() {
        return message3Inverse;
    }

    /**
     * Set inverse mesage3 filter.
     * @param message3Inverse inverse message3 filter?
     * announce change of the filter.
     */
    public synchronized void setMessage3Inverse(boolean message3Inverse) {
        if (message3Inverse != this.message3Inverse) {
            this.message3Inverse = message3Inverse;
            adjustMessage3FilterObj();
        }
    }

    /**
     * Get the state of the message3 filter regular expression marker.
     * @return real regular expression?
     */
    public synchronized boolean isMessage3RegExpr() {
        return message3RegExpr;
    }

    /**
     * Set message3 filter regular expression marker.
     * @param message3RegExpr real regular expression?
     * announce change of the filter.
     */
    public synchronized void setMessage3RegExpr(boolean message3RegExpr) {
        if (message3RegExpr != this.message3RegExpr) {
            this.message3RegExpr = message3RegExpr;
            createMessage3Matcher();
            adjustMessage3FilterObj();
        }
    }

    /**
     * Get the state of the message3 filter case sensitive marker.
     * @return case sensitive?
     */
    public synchronized boolean isMessage3Case() {
        return message3Case;
    }

    /**
     * Set message3 filter case sensitive marker.
     * @param message3Case case sensitive?
     * announce change of the filter.
     */
    public synchronized void setMessage3Case(boolean message3Case) {
        if (message3Case != this.message3Case) {
            this.message3Case = message3Case;
            createMessage3Matcher();
            adjustMessage3FilterObj();
        }
    }

    /**
     * Get the state of the message3 filter group of filter markers.
     * @return or group?
     */
    public synchronized boolean isMessage3Or() {
        return message3Or;
    }

    /**
     * Set message3 filter group of filter markers.
     * @param message3Or message3 filter in or group?
     * announce change of the filter.
     */
    public synchronized void setMessage3Or(boolean message3Or) {
        if (message3Or != this.message3Or) {
            this.message3Or = message3Or;
            adjustMessageFilterObj();
        }
    }

    /**
     * Adjust the content and the text properties of message3 filter after change of
     * message3Filter, message3RegExpr, message3Inverse or message3Case.
     */
    private void adjustMessage3FilterObj() {
        this.message3FilterObj = 
                this.message3FilterOn ? 
                        EntryFilterFactory.messageWithStacktraceText(
                                message3Filter, message3RegExpr, message3Case, message3Inverse, traceMsg) : null;
        adjustMessageFilterObj();
    }
    
    /**
     * Get the state of the timeFrom filter.
     * @return true, <=> empty timeFrom filter with all timeFrom filter settings 
     */
    public synchronized boolean isTimeFromEmpty() {
        return StringHelper.isEmpty(this.timeFromFilter);
    }

    /**
     * Get timeFrom filter.
     * @return a formatted timestamp
     */
    public synchronized String getTimeFrom() {
        return this.timeFromFilter;
    }

    /**
     * Set timeFrom filter.
     * @param timeFrom oldest allowed date and time of day, speciied in the entry filter
     * announce change of the filter.
     */
    public synchronized void setTimeFrom(String timeFrom) {
        // This early check compares the raw input. Equality of the normalized form is checked only
        // after parsing.
        if (timeFrom != null && !timeFrom.equals(this.timeFromFilter)) {
            TimeStamp timestampFilter = 
                    this.dateTimeFormatter.parseFloor(timeFrom);
            String formattedTimeFrom = 
                    timestampFilter != null ? 
                            this.dateTimeFormatter.format(timestampFilter) : "";
            if (!formattedTimeFrom.equals(this.timeFromFilter)) {
                this.timeFromFilter = formattedTimeFrom;
                this.timeFromFilterOn = this.timeFromFilter.length() > 0;
                this.timeFromFilterTimeStamp = timestampFilter;
                adjustTimeFromFilterObj();
            } else if (!formattedTimeFrom.equals(timeFrom)) {
                adjustTimeFromFilterObj();
            }
        }
    }

    /**
     * Get the state of the timeFrom filter inverse marker.
     * @return inverse timeFrom filter?
     */
    public synchronized boolean isTimeFromInverse() {
        return timeFromInverse;
    }

    /**
     * Set timeFrom inverse filter.
     * @param timeFromInverse inverse timefrom filter?
     * announce change of the filter.
     */
    public synchronized void setTimeFromInverse(boolean timeFromInverse) {
        if (timeFromInverse != this.timeFromInverse) {
            this.timeFromInverse = timeFromInverse;
            adjustTimeFromFilterObj();
        }       
    }

    /**
     * Get the state of the exclusive marker.
     * @return excluvive start of interval?
     */
    public synchronized boolean isTimeFromExclusive() {
        return timeFromExclusive;
    }

    /**
     * Set timeFrom exclusive marker.
     * @param timeFromExclusive start of interval exclusive?
     * announce change of the filter.
     */
    public synchronized void setTimeFromExclusive(boolean timeFromExclusive) {
        if (timeFromExclusive != this.timeFromExclusive) {
            this.timeFromExclusive = timeFromExclusive;
            adjustTimeFromFilterObj();
        }        
    }

    /**
     * Adjust the timeFrom filter after change of
     * timeFromFilter, timeFromInverse, timeFromExclusive.
     * Announce change of timeFilterObj and entryFilterObj to listeners. 
     */
    private void adjustTimeFromFilterObj() {
        // timeFromFilterTimeStamp is set together with timeFromFilterOn from the same parse in
        // setTimeFrom.
        this.timeFromFilterObj = 
                this.timeFromFilterOn ?
                        EntryFilterFactory.timeFrom(timeFromFilterTimeStamp, timeFromExclusive, timeFromInverse) : null;
        adjustTimeFilterObj();
    }

    /**
     * Get the state of the timeTo filter.
     * @return true, <=> empty timeTo filter with all timeTo filter settings 
     */
    public synchronized boolean isTimeToEmpty() {
        return StringHelper.isEmpty(this.timeToFilter);
    }

    /**
     * Get timeTo filter.
     * @return a formatted timestamp
     */
    public synchronized String getTimeTo() {
        return this.timeToFilter;
    }

    /**
     * Set timeTo filter.
     * @param timeTo youngest allowed date and time of day, speciied in the entry filter
     * announce change of the filter.
     */
    public synchronized void setTimeTo(String timeTo) {
        if (timeTo != null && !timeTo.equals(this.timeToFilter)) {
            TimeStamp timestampFilter = 
                    this.dateTimeFormatter.parseCeil(timeTo);
            String formattedTimeTo = 
                    timestampFilter != null ? 
                            this.dateTimeFormatter.format(timestampFilter) : "";
            if (!formattedTimeTo.equals(this.timeToFilter)) {
                this.timeToFilter = formattedTimeTo;
                this.timeToFilterOn = this.timeToFilter.length() > 0;
                this.timeToFilterTimeStamp = timestampFilter;
                adjustTimeToFilterObj();
            } else if (!formattedTimeTo.equals(timeTo)) {
                adjustTimeToFilterObj();
            }
        }
    }

    /**
     * Get the state of the timeTo filter inverse marker.
     * @return inverse timeTo filter?
     */
    public synchronized boolean isTimeToInverse() {
        return timeToInverse;
    }

    /**
     * Set timeTo inverse filter.
     * @param timeToInverse inverse timeTo filter?
     * announce change of the filter.
     */
    public synchronized void setTimeToInverse(boolean timeToInverse) {
        if (timeToInverse != this.timeToInverse) {
            this.timeToInverse = timeToInverse;
            adjustTimeToFilterObj();
        }        
    }

    /**
     * Get the state of the exclusive marker.
     * @return exclusive end of interval?
     */
    public synchronized boolean isTimeToExclusive() {
        return timeToExclusive;
    }

    /**
     * Set timeTo exclusive marker.
     * @param timeToExclusive end of interval exclusive?
     * announce change of the filter.
     */
    public synchronized void setTimeToExclusive(boolean timeToExclusive) {
        if (timeToExclusive != this.timeToExclusive) {
            this.timeToExclusive = timeToExclusive;
            adjustTimeToFilterObj();
        }        
    }

    /**
     * Adjust the timeTo filter after change of
     * timeToFilter, timeToInverse, timeToExclusive.
     * Announce change of filter to listeners. 
     */
    private void adjustTimeToFilterObj() {
        this.timeToFilterObj = 
                this.timeToFilterOn ?
                        EntryFilterFactory.timeTo(timeToExclusive ? dateTimeFormatter.parseFloor(timeToFilter)
                                : timeToFilterTimeStamp, timeToExclusive, timeToInverse) : null;
        adjustTimeFilterObj();
    }
    
    /**
     * Get the state of the location filter.
     * @return true, <=> no location filter independent of marker "inverse" and match types set
     */
    public synchronized boolean isLocationEmpty() {
        return StringHelper.isEmpty(this.locationFilter);
    }

    /**
     * Get the location filter.
     * @return location matcher
     */
    public synchronized String getLocation() {
        return this.locationFilter;
    }

    /**
     * Set location filter.
     * @param location location name
     * announce change of the filter.
     */
    public synchronized void setLocation(String location) {
        if (location != null && !location.equals(this.locationFilter)) {
            this.locationFilter = location;
            this.locationFilterOn = this.locationFilter.length() > 0;
            createLocationMatcher();
            adjustLocationFilterObj();
        }
    }

    /**
     * Update location matcher object after change of location, regular expression marker
     * or case sensitivity.
     */
    private void createLocationMatcher() {
        this.locationMatcher = null;
        this.locationFilterOn = this.locationFilter.length() > 0;
        if (this.locationFilterOn && this.locationRegExpr) {
            try {
                Pattern pattern = 
                        Pattern.compile(
                                this.locationFilter,
                                (this.locationCase ? 0 : Pattern.CASE_INSENSITIVE) | Pattern.DOTALL);
                this.locationMatcher = pattern.matcher("");
            } catch (PatternSyntaxException ex) {
                this.locationFilterOn = false;
                LOGGER.error(ex.getMessage(), ex);
            }
        }
        
    }

    /**
     * Get the state of the location filter inverse marker.
     * @return inverse location filter?
     */
    public synchronized boolean isLocationInverse() {
        return locationInverse;
    }

    /**
     * Set location inverse filter.
     * @param locationInverse inverse location filter?
     * announce change of the filter.
     */
    public synchronized void setLocationInverse(boolean locationInverse) {
        if (locationInverse != this.locationInverse) {
            this.locationInverse = locationInverse;
            adjustLocationFilterObj();
        }
    }

    /**
     * Get the state of the location filter regular expression marker.
     * @return real regular expression?
     */
    public synchronized boolean isLocationRegExpr() {
        return locationRegExpr;
    }

    /**
     * Set location filter regular expression marker.
     * @param locationRegExpr real regular expression?
     * announce change of the filter.
     */
    public synchronized void setLocationRegExpr(boolean locationRegExpr) {
        if (locationRegExpr != this.locationRegExpr) {
            this.locationRegExpr = locationRegExpr;
            createLocationMatcher();
            adjustLocationFilterObj();
        }
    }

    /**
     * Get the state of the location filter case sensitive marker.
     * @return case sensitive?
     */
    public synchronized boolean isLocationCase() {
        return locationCase;
    }

    /**
     * Set location filter case sensitive marker.
     * @param locationCase case sensitive?
     * announce change of the filter.
     */
    public synchronized void setLocationCase(boolean locationCase) {
        if (locationCase != this.locationCase) {
            this.locationCase = locationCase;
            createLocationMatcher();
            adjustLocationFilterObj();
        }
    }

    /**
     * Adjust the location filter after change of locationFilter, locationRegExpr or locationCase.
     * Also adjust the entry filter.
     */
    private void adjustLocationFilterObj() {
        this.locationFilterObj = 
                this.locationFilterOn ? 
                        EntryFilterFactory.location(locationFilter, locationRegExpr, locationCase, locationInverse) : null;
        adjustEntryFilterObj();
    }
    
    /**
     * Get the state of stacktrace filter.
     * @return true, <=> no stacktrace filter independent of marker "yes/no" and use in other filters set
     */
    public synchronized boolean isTraceEmpty() {
        // Only traceYes and traceMsg count. traceInverse alone has no effect, because the yes/no
        // filter exists only while traceYes is set.
        return !traceMsg && !traceYes;
    }

    /**
     * Get the state of the trace filter inverse marker.
     * @return inverse trace filter?
     */
    public synchronized boolean isTraceInverse() {
        return traceInverse;
    }

    /**
     * Set trace inverse filter.
     * @param traceInverse inverse trace filter?
     */
    public synchronized void setTraceInverse(boolean traceInverse) {
        if (traceInverse != this.traceInverse) {
            this.traceInverse = traceInverse;
            adjustTraceYesFilterObj();
        }
    }

    /**
     * Get the state of the trace yes/no filter marker.
     * @return marker trace yes/no filter?
     */
    public synchronized boolean isTraceYes() {
        return traceYes;
    }

    /**
     * Set trace yes/no filter.
     * @param traceYes trace yes/no filter?
     * announce change of the filter.
     */
    public synchronized void setTraceYes(boolean traceYes) {
        if (traceYes != this.traceYes) {
            this.traceYes = traceYes;
            adjustTraceYesFilterObj();
        }
    }

    /**
     * Get the state of the filter marker for combining message1, message2 and message3
     * Filter with stacktrace text.
     * @return msg with trace filter?
     */
    public synchronized boolean isTraceMsg() {
        return traceMsg;
    }

    /**
     * Set stacktrace filter marker for combining message1, message2 and message3 with
     * stacktrace text.
     * @param traceMsg msg with trace filter?
     * announce change of the filter.
     */
    public synchronized void setTraceMsg(boolean traceMsg) {
        if (traceMsg != this.traceMsg) {
            this.traceMsg = traceMsg;
            // traceMsg has no filter object of its own; it changes how the three message filters
            // search.
            adjustTraceMsgFilterObj();
        }
    }

    /**
     * Adjust the trace yes/no filter after change of traceYes or traceInverse.
     * Also adjust the entry filter.
     */
    private void adjustTraceYesFilterObj() {
        this.traceYesFilterObj = 
                this.traceYes ? EntryFilterFactory.stacktraceYes(traceInverse) : null;
        adjustEntryFilterObj();
    }

    /**
     * Adjust the stacktrace message filter after change of
     *    message1FilterOn, message2FilterOn, message3FilterOn,
     *    message1Filter, message2Filter, message3Filter,
     *    message1RegExpr, message2RegExpr, message3RegExpr,
     *    message1Inverse, message2Inverse, message3Inverse,
     *    message1Case, message2Case, message3Case,
     *    traceMsg.
     *    Also adjust the entry filter.
     */
    private void adjustTraceMsgFilterObj() {
        // These are the same constructions as in adjustMessage1/2/3FilterObj. They are done
        // together so the message group is rebuilt and announced once instead of three times.
        this.message1FilterObj = 
                this.message1FilterOn ?
                        EntryFilterFactory.messageWithStacktraceText(
                                message1Filter, message1RegExpr, message1Case, message1Inverse, traceMsg) : null;
        this.message2FilterObj = 
                this.message2FilterOn ?
                        EntryFilterFactory.messageWithStacktraceText(
                                message2Filter, message2RegExpr, message2Case, message2Inverse, traceMsg) : null;
        this.message3FilterObj = 
                this.message3FilterOn ? 
                        EntryFilterFactory.messageWithStacktraceText(
                                message3Filter, message3RegExpr, message3Case, message3Inverse, traceMsg) : null;
        adjustMessageFilterObj();
    }
    
    @Override
    public synchronized boolean matches(LoggingEntry entry) {
        // matches is synchronized with the setters, so an entry is never checked while a setter is
        // still rebuilding the chain.
        return entryFilterObj.apply(entry);
    }
    
    /**
     * For a (case insensitive marker) pattern in a text the begin index which is the start of the pattern in (!ignoring any white space)
     * the text and and the end index which is the position behind the end of the pattern in the text (ignoring any white space
     * between non white space characters). Begin index is index of the first character and end index is the index of the position behind
     * the last character of found text as such content does not contain start and end of the final text stream. Begin index and
     * end index of pattern in text are -1 for a not found pattern.
     * 
     * @param text
     *            the text
     * @param pattern
     *            the pattern
     * @param isCaseSensitive
     *            if you want to be case sensitive
     * @return an array of begin and end index, length 2, in the text or -1 for the position if not found
     */
    private static int[] beginAndEndIndexOfIgnoreWhiteSpace(String text, String pattern, boolean isCaseSensitive) {
        return beginAndEndIndexOfIgnoreWhiteSpace(text, pattern, isCaseSensitive, 0);
    }
    
    /**
     * For a (case insensitive marker) pattern in a text the begin index which is the start of the pattern in (!ignoring any white space)
     * the text and and the end index which is the position behind the end of the pattern in the text (ignoring any white space
     * between non white space characters). Begin index is index of the first character and end index is the index of the position behind
     * the last character of found text as such content does not contain start and end of the final text stream. Begin index and
     * end index of pattern in text are -1 for a not found pattern.
     * 
     * Search starts from a given start index position.
     * 
     * @param text
     *            the text
     * @param pattern
     *            the pattern
     * @param isCaseSensitive
     *            if you want to be case sensitive
     * @param fromIndex
     *            the index from which to start the search 
     * @return an array of begin and end index, length 2, in the text or -1 for the position if not found
     */
    private static int[] beginAndEndIndexOfIgnoreWhiteSpace(String text, String pattern, boolean isCaseSensitive, int fromIndex) {
        // Integer.MAX_VALUE stands for "up to the end of the text"; the callee clips it to the
        // text length.
        return beginAndEndIndexOfIgnoreWhiteSpace(text, pattern, isCaseSensitive, fromIndex, Integer.MAX_VALUE);
    }
    
    /**
     * For a (case insensitive marker) pattern in a text the begin index which is the start of the pattern in (!ignoring any white space)
     * the text and and the end index which is the position behind the end of the pattern in the text (ignoring any white space
     * between non white space characters). Begin index is index of the first character and end index is the index of the position behind
     * the last character of found text as such content does not contain start and end of the final text stream. Begin index and
     * end index of pattern in text are -1 for a not found pattern.
     * 
     * Search starts from a given start index position and will stop at an end index position.
     * 
     * @param text
     *            the text
     * @param pattern
     *            the pattern
     * @param isCaseSensitive
     *            if you want to be case sensitive
     * @param fromIndex
     *            the index from which to start the search 
     * @param toIndex
     *            the index at which to stop the search 
     * @return an array of begin and end index, length 2, in the text or -1 for the position if not found
     */
    private static int[] beginAndEndIndexOfIgnoreWhiteSpace(
            String text,
            String pattern,
            boolean isCaseSensitive,
            int fromIndex, final int toIndex) {
        // The upper bound arrives as Integer.MAX_VALUE from the shorter overloads and is clipped
        // to the text length here.
        final int finalToIndex = Math.min(toIndex, text.length());
        char[] textToSearchIn = text.toCharArray();
        // relev collects, in order, the indices of non-whitespace text characters from fromIndex
        // up to finalToIndex; only the first usedRelevant slots are filled. The stored values
        // index the whole text, so the returned begin and end are absolute positions, not offsets
        // from fromIndex.
        int[] relev = new int[textToSearchIn.length];
        int usedRelevant = 0;
        // Only the searched range is lowercased; characters before fromIndex keep their case, but
        // they are never compared.
        if (!(isCaseSensitive)) {
            for (int i = fromIndex; i < finalToIndex; i++) {
                textToSearchIn[i] = Character.toLowerCase(textToSearchIn[i]);
            }
        }
        for (int i = fromIndex; i < finalToIndex; i++) {
            if (!Character.isWhitespace(textToSearchIn[i])) {
                relev[usedRelevant++] = i;
            }
        }
        char[] patternToSearch = pattern.toCharArray();
        int[] relevPattern = new int[patternToSearch.length];
        int usedRelevantPattern = 0;
        if (!(isCaseSensitive)) {
            for (int j = 0; j < patternToSearch.length; j++) {
                patternToSearch[j] = Character.toLowerCase(patternToSearch[j]);
            }
        }
        // Whitespace anywhere in the pattern is dropped, so the pattern "b c" matches the text
        // "bc" as well as "b c" or "b" and "c" split by a line break.
        for (int j = 0; j < patternToSearch.length; j++) {
            if (!Character.isWhitespace(patternToSearch[j])) {
                relevPattern[usedRelevantPattern++] = j;
            }
        }
        // Number of start positions tried among the non-whitespace text characters. Example: text
        // "a b c" gives relev [0, 2, 4] and pattern "bc" has two relevant characters, so 3 - 2 + 1
        // = 2 starts are tried. If the pattern has more non-whitespace characters than the
        // searched range, this is zero or less, the loop does not run and the result is {-1, -1}.
        int numberOfStarts = usedRelevant - usedRelevantPattern + 1;
        int beginIndex = -1;
        int endIndex = -1;
        int i = 0;
        // Each try compares the pattern's non-whitespace characters with consecutive
        // non-whitespace text characters, starting at relev[i]. In the example, the start at 0
        // fails on 'a' against 'b'. The start at 2 matches 'b' at 2 and 'c' at 4, which leaves
        // beginIndex 2 and endIndex 4. The end becomes 5 below, so the result is {2, 5}, and the
        // whitespace between matched characters lies inside the range.
        while (endIndex < 0 && i < numberOfStarts) {
            beginIndex = relev[i];
            int next = 0;
            while (next < usedRelevantPattern) {
                endIndex = relev[i + next];
                // stop if no match
                if (patternToSearch[relevPattern[next]] != textToSearchIn[endIndex]) {
                    beginIndex = -1;
                    endIndex = -1;
                    break;
                }
                next++;
            }
            i++;
        }
        if (endIndex >= 0) {
            // correct with definition of end index as index of next char after this substring
            endIndex += 1;
        }
        return new int[] {beginIndex, endIndex};
    
    
    }

    /**
     * Trim string removing all whitespace at start and end only, no whitespace inside!
     * @param main input string
     * @return trimmed input string
     */
    private String trimString(String main) {
        String trimmedString;
        // null and "" are returned unchanged.
        if (main == null || main.length() <= 0) {
            trimmedString = main;
        } else {
            String tmpMain = main.trim();
            int mainLength = tmpMain.length();
            if (mainLength <= 0) {
                trimmedString = tmpMain;
            } else {
                int minIndex = mainLength;
                int maxIndex = -1;
                for (int i = 0; i < mainLength; i++) {
                    // The index steps by char. At the low half of a surrogate pair, codePointAt
                    // returns that half alone, which is not a space character, so a pair is never
                    // cut.
                    int mainCodePoint = tmpMain.codePointAt(i);
                    if (!Character.isSpaceChar(mainCodePoint)) {
                        minIndex = i < minIndex ? i : minIndex;
                        maxIndex = i > maxIndex ? i : maxIndex;
                    }
                }
                // Spaces inside the text are kept, because only the outermost non-space positions
                // cut the string. A string made only of space separators becomes "".
                trimmedString = (minIndex <= maxIndex ? tmpMain.substring(minIndex, maxIndex + 1) : "");
            }
        }
        return trimmedString;
    }
   
    /**
     * Get indices of ranges of the given string matching the filter markers.
     * The list has indices for begin and end of matching ranges in the given text.
     * Overlapping ranges are merged to single non overlapping ranges.
     * @param text input string
     * @return list of begin and end indices of matching ranges.
     */
    public synchronized List<Integer> getMessageMatchIndices(String text) {
        List<Integer> indexList = new ArrayList<Integer>();
        // check if nothing matches then stop
        if (!this.message1FilterOn && !this.message2FilterOn && !this.message3FilterOn) {
            // With no message filter on there is nothing to mark, and the method stops before the
            // merge.
            return indexList;
        }
        // match filters
        if (this.message1FilterOn && !this.message1Inverse) {
            indexList.addAll(findFragmentIndices(text, this.message1Filter, this.message1Matcher, this.message1RegExpr, this.message1Case));
        }
        if (this.message2FilterOn && !this.message2Inverse) {
            indexList.addAll(findFragmentIndices(text, this.message2Filter, this.message2Matcher, this.message2RegExpr, this.message2Case));
        }
        if (this.message3FilterOn && !this.message3Inverse) {
            indexList.addAll(findFragmentIndices(text, this.message3Filter, this.message3Matcher, this.message3RegExpr, this.message3Case));
        }
        if (indexList.isEmpty()) {
            // The merge below reads the first begin and the last end unconditionally, so an empty
            // list has to be returned here.
            return indexList;
        }
        // Even positions hold begins and odd positions hold ends. Both lists get the same number
        // of elements, which the paired iterator calls below rely on.
        List<Integer> beginList = new ArrayList<Integer>();
        List<Integer> endList = new ArrayList<Integer>();
        boolean even = true;
        for (Integer myInteger : indexList) {
            if (even) {
                beginList.add(myInteger);
            } else {
                endList.add(myInteger);                
            }
            even = !even;
        }
        // Sorting begins and ends separately is enough for merging: begins and ends may be
        // re-paired, but the union of all ranges stays the same.
        Collections.sort(beginList);
        Collections.sort(endList);
        indexList.clear();
        Iterator<Integer> beginIndexIterator = beginList.iterator();
        Iterator<Integer> endIndexIterator = endList.iterator();
        // Merge step. A range is closed only when the next sorted end lies at or before the next
        // sorted begin. Example: ranges [0,5], [3,8] and [10,12] give begins [0,3,10] and ends
        // [5,8,12]. 5 <= 3 fails and 8 <= 10 holds, so the result is [0, 8, 10, 12]. Ranges that
        // only touch, such as [0,5] and [5,7], stay separate because 5 <= 5 holds.
        indexList.add(beginIndexIterator.next());
        while (beginIndexIterator.hasNext()) {
            Integer nextEndIndex = endIndexIterator.next();
            final Integer nextBeginIndex = beginIndexIterator.next();
            if (nextEndIndex <= nextBeginIndex) {
                indexList.add(nextEndIndex);
                indexList.add(nextBeginIndex);
            }
        }
        // The largest end closes the last open range; after this both iterators are exhausted.
        indexList.add(endIndexIterator.next());
        return indexList;
    }

    /**
     * Get indices of ranges of the given string matching the filter markers.
     * The list has indices for begin and end of matching ranges in the given text.
     * Overlapping ranges are merged to single non overlapping ranges.
     * @param text input string
     * @return list of begin and end indices of matching ranges.
     */
    public synchronized List<Integer> getTraceMatchIndices(String text) {
        List<Integer> indexList = new ArrayList<Integer>();
        // Stack trace ranges are the message ranges. They are reported only while the message
        // filters also search stack trace text.
        if (!this.traceMsg) {
            return indexList;
        } 
        indexList = getMessageMatchIndices(text);
        return indexList;
    }

    /**
     * Get indices of ranges of the given string matching the filter markers.
     * The list has indices for begin and end of matching ranges in the given text.
     * @param text input string
     * @return list of begin and end indices of matching ranges.
     */
    public synchronized List<Integer> getLoggerMatchIndices(String text) {
        // No ranges are returned when the filter is off or inverted. The ranges are not merged:
        // regular expression matches do not overlap, and the plain search resumes at the previous
        // end.
        List<Integer> indexList = new ArrayList<Integer>();
        // check if nothing matches then stop
        if (!this.loggerFilterOn || this.loggerInverse) {
            return indexList;
        }
        // match filters
        indexList = 
                findFragmentIndices(text, this.loggerFilter, this.loggerMatcher, this.loggerRegExpr, this.loggerCase);
        return indexList;
    }

    /**
     * Get indices of ranges of the given string matching the filter markers.
     * The list has indices for begin and end of matching ranges in the given text.
     * @param text input string
     * @return list of begin and end indices of matching ranges.
     */
    public synchronized List<Integer> getContextMatchIndices(String text) {
        List<Integer> indexList = new ArrayList<Integer>();
        // check if nothing matches then stop
        if (!this.contextFilterOn || this.contextInverse) {
            return indexList;
        }
        // match filters
        indexList = 
                findFragmentIndices(text, this.contextFilter, this.contextMatcher, this.contextRegExpr, this.contextCase);
        return indexList;
    }

    /**
     * Get indices of ranges of the given string matching the filter markers.
     * The list has indices for begin and end of matching ranges in the given text.
     * @param text input string
     * @return list of begin and end indices of matching ranges.
     */
    public synchronized List<Integer> getLocationMatchIndices(String text) {
        List<Integer> indexList = new ArrayList<Integer>();
        // check if nothing matches then stop
        if (!this.locationFilterOn || this.locationInverse) {
            return indexList;
        }
        // match filters
        indexList = 
                findFragmentIndices(text, this.locationFilter, this.locationMatcher, this.locationRegExpr, this.locationCase);
        return indexList;
    }

    /**
     * Find a given fragment in a given text using one of the given type of matchers. The type of matcher is selected by the regular
     * expression and case sensitivity marker.
     * 
     * @param text
     *            the whole text to search in
     * @param fragment
     *            the fragment to search for
     * @param fragmentRegExprMatcher
     *            pattern of fragment as regular expression
     * @param isRegularExpression
     *            to use regular expression
     * @param isCaseSensitive
     *            to search case sensitive or not
     * @return list of pairs of begin indices and end indices
     */
    private List<Integer> findFragmentIndices(String text, String fragment, Matcher fragmentRegExprMatcher, boolean isRegularExpression, boolean isCaseSensitive) {
        // The result holds pairs: even positions are begins, odd positions are exclusive ends.
        List<Integer> indexList = new ArrayList<Integer>();
        // A null text yields an empty list.
        if (text != null) {
            if (isRegularExpression) {
                // The matcher is rebound to the text with reset, so no state from an earlier
                // search carries over. It has to be non-null here; only the createXMatcher methods
                // create it, and only while the filter is on and in regular expression mode.
                boolean found = fragmentRegExprMatcher.reset(text).find();
                while (found) {
                    indexList.add(fragmentRegExprMatcher.start());
                    indexList.add(fragmentRegExprMatcher.end());
                    // continue searching after previous match, also after an empty one
                    found = fragmentRegExprMatcher.find();
                }
            } else {
                // The plain-text search ignores whitespace in fragment and text alike and folds
                // case unless isCaseSensitive is set. Each next search starts at the previous end
                // index, so ranges found here do not overlap, and since a found end lies past its
                // begin, the loop always advances.
                int[] beginAndEnd = beginAndEndIndexOfIgnoreWhiteSpace(text, fragment, isCaseSensitive);
                // A result counts as found only when both indices are non-negative.
                while (beginAndEnd[0] >= 0 && beginAndEnd[1] >= 0) {
                    indexList.add(beginAndEnd[0]);
                    indexList.add(beginAndEnd[1]);
                    // continue searching at end of previous match
                    beginAndEnd = beginAndEndIndexOfIgnoreWhiteSpace(text, fragment, isCaseSensitive, beginAndEnd[1]);
                }
            }            
        }
        return indexList;
    }

}
