package net.calvevan.lumberjack4logs.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;

import org.apache.log4j.Level;

/**
 * Class contains a number of filter sets and is able to switch between them.
 * There is a global setting whether the fixed event settings should be applied.
 */
public class SimpleFilter extends AbstractFilter implements Serializable {

	/**
	 * Keep this value fixed while existing serialized filters must still load.
	 */
	private static final long serialVersionUID = -7287664593554359045L;
	
	private List<SimpleFilterSet> filterSets = new ArrayList<>();
	private int currentIndex;
	private boolean fixEnabled;
	/**
	 * Batch mode flag; false by default, so changes take effect at once.
	 */
	private boolean updating;
		
	/**
	 * One set exists from the start so that currentIndex 0 is always valid, and fixed entries are
	 * shown by default.
	 */
	public SimpleFilter() {		
		filterSets.add(new SimpleFilterSet(this));
		currentIndex = 0;
		fixEnabled = true;
	}
	
	/**
	 * Selects the filter set at the given index for filtering.
	 * @param currentIndex
	 */
	public synchronized void selectCurrentSet(int currentIndex) {
		// nothing to do?
		if (currentIndex == this.currentIndex)
			return;
		// Membership is read before the switch because switching between two sets that are both in
		// the OR group leaves matches() unchanged: it already ORs every member set, so no event is
		// needed then.
		boolean partOfOrGroup = isPartOfOrGroup();
		// determine new set
		getFilterSet(currentIndex);
		this.currentIndex = currentIndex;
		// get affected behaviour
		if (!partOfOrGroup || !isPartOfOrGroup())
			fireFilterChanged();
	}
	
	/**
	 * Returns the filter at the given index, if it does not exist, a new
	 * one is added. 
	 * @param index
	 * @return
	 */
	public synchronized SimpleFilterSet getFilterSet(int index) {
		// create non-existing
		while (filterSets.size() <= index) {
			filterSets.add(new SimpleFilterSet(this));
		}
		return filterSets.get(index);
	}
	
	/**
	 * Creates a new filter set and returns the new instance.
	 * @return
	 */
	public synchronized SimpleFilterSet getNewFilterSet() {
		// Index equal to the size always appends exactly one set.
		return getFilterSet( filterSets.size() );
	}

	/**
	 * Removes the filter set at the given index. The current set is also updated.
	 * @param index
	 */
	public synchronized void removeFilterSet(int index) {
		// The last set is never removed, so index 0 stays valid for getCurrentFilterSet(). An
		// index past the end is ignored, and a negative index throws from remove().
		if (filterSets.size()<=1 || index>=filterSets.size())
			return;
		filterSets.remove(index);
		// fix current index
		if (currentIndex<=0 && index>0)
			return;
		// If the active set was removed, the previous set becomes current and an event fires. For
		// example, current 2 and remove 2 gives current 1; current 0 and remove 0 makes the next
		// set current 0.
		if (currentIndex==index) {
			// rm active set, set is automatically set to the previous one (the next one for set 0)
			if (currentIndex>0)
				--currentIndex;
			fireFilterChanged();
		} else
		if (currentIndex>index)
			--currentIndex;
	}
	
	/**
	 * Returns the number of filter sets available.
	 * @return
	 */
	public synchronized int getNumOfFilterSets() {
		return filterSets.size();
	}
	
	/**
	 * Returns the current filter set index.
	 * @return the currentIndex current filter set index.
	 */
	public synchronized int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * @return the current filter set.
	 */
	public synchronized SimpleFilterSet getCurrentFilterSet() {
		return filterSets.get(currentIndex);
	}
	
	/**
	 * "Batch mode": one can define whether the setter methods
	 * shall take immediate effect in the table. This allows
	 * to make multiple assignments to the filter set without
	 * leading to a resorting of the table after any of these
	 * steps. If all changes are done, then <code>setUpdating(false)</code>
	 * forces an update.	 
	 * @param updating
	 */
	public synchronized void setUpdating(boolean updating) {
		setUpdating(updating, true);
	}
	
	/**
	 * Set updating with possible firing event.
	 * @param updating
	 * @param fireChange whether the change shall be fired or not
	 */
	public synchronized void setUpdating(boolean updating, boolean fireChange) {
		// Fires whenever updating is false and fireChange is set, even if batch mode was already
		// off.
		this.updating = updating;
		// fire only when not in batch mode and fireChange is requested
		if (!isUpdating() && fireChange)
			fireFilterChanged();				
	}
	
	/**
	 * Returns whether the filter is currently supposed to be in 
	 * "batch mode".
	 * @return
	 * @see #setUpdating(boolean)
	 */
	public synchronized boolean isUpdating() {
		return updating;
	}
	
	/**
	 * Fires changes of current set
	 */
	public synchronized void fireFilterChanged() {
		// The batch-mode flag is passed along with the event.
		fireFilterChanged(this, isUpdating());
	}
	
	/**
	 * Resets the current filter set.
	 */
	public synchronized void resetCurrent() {
		// Only the current set is cleared; resetAll() clears every set.
		getCurrentFilterSet().resetAll();
	}

	/**
	 * Reset all filter settings.
	 */
	public synchronized void resetAll() {
		// for all filter sets
		for (SimpleFilterSet filterSet:filterSets)
			filterSet.resetAll();
	}
	
	
	/**
	 * Returns whether filter is empty.
	 * @return
	 */
	public synchronized boolean isEmpty() {
		// True only if every set is empty, not just the current one.
		for (SimpleFilterSet filterSet:filterSets) {
			if (!filterSet.isEmpty())
				return false;
		}
		return true;
	}
	
	// getter/setter methods
	
	public boolean isPartOfOrGroup() {
		return getCurrentFilterSet().isPartOfOrGroup();
	}
	
	/**
	 * Joining or leaving alone changes nothing in matches(), because a lone OR member is evaluated
	 * by itself either way. So an event fires only if another set shares the group.
	 */
	public synchronized void setPartOfOrGroup(boolean partOfOrGroup) {
		if (partOfOrGroup==isPartOfOrGroup())
			return;
		getCurrentFilterSet().setPartOfOrGroup(partOfOrGroup);
		// determine whether really fire an event
		int count = partOfOrGroup?0:1;
		for (SimpleFilterSet filterSet:filterSets)
			if (filterSet.isPartOfOrGroup())
				++count;
		if (count>1)
			fireFilterChanged();
	}


	/**
	 * The accessors below read and write the current set only; other sets, including OR-group
	 * members, are untouched. They fire no event from this class.
	 */
	public synchronized Level getLevel() {
		return getCurrentFilterSet().getLevel();
	}

	public synchronized void setLevel(Level level) {
		getCurrentFilterSet().setLevel(level);		
	}

	public synchronized boolean isLevelInverse() {
		return getCurrentFilterSet().isLevelInverse();
	}

	public synchronized void setLevelInverse(boolean levelInverse) {
		getCurrentFilterSet().setLevelInverse(levelInverse);
	}

	public synchronized boolean isLevelSingle() {
		return getCurrentFilterSet().isLevelSingle();
	}

	public synchronized void setLevelSingle(boolean levelSingle) {
		getCurrentFilterSet().setLevelSingle(levelSingle);
	}

	public synchronized String getThread() {
		return getCurrentFilterSet().getThread();
	}

	public synchronized void setThread(String thread) {
		getCurrentFilterSet().setThread(thread);
	}

	public synchronized boolean isThreadInverse() {
		return getCurrentFilterSet().isThreadInverse();
	}

	public synchronized void setThreadInverse(boolean threadInverse) {
		getCurrentFilterSet().setThreadInverse(threadInverse);
	}

	public synchronized boolean isThreadRegExpr() {
		return getCurrentFilterSet().isThreadRegExpr();
	}

	public synchronized void setThreadRegExpr(boolean threadRegExpr) {
		getCurrentFilterSet().setThreadRegExpr(threadRegExpr);
	}

	public synchronized boolean isThreadCase() {
		return getCurrentFilterSet().isThreadCase();
	}

	public synchronized void setThreadCase(boolean threadCase) {
		getCurrentFilterSet().setThreadCase(threadCase);
	}

	public synchronized String getLogger() {
		return getCurrentFilterSet().getLogger();
	}

	public synchronized void setLogger(String logger) {
		getCurrentFilterSet().setLogger(logger);
	}

	public synchronized boolean isLoggerInverse() {
		return getCurrentFilterSet().isLoggerInverse();
	}

	public synchronized void setLoggerInverse(boolean loggerInverse) {
		getCurrentFilterSet().setLoggerInverse(loggerInverse);
	}

	public synchronized boolean isLoggerRegExpr() {
		return getCurrentFilterSet().isLoggerRegExpr();
	}

	public synchronized void setLoggerRegExpr(boolean loggerRegExpr) {
		getCurrentFilterSet().setLoggerRegExpr(loggerRegExpr);
	}

	public synchronized boolean isLoggerCase() {
		return getCurrentFilterSet().isLoggerCase();
	}

	public synchronized void setLoggerCase(boolean loggerCase) {
		getCurrentFilterSet().setLoggerCase(loggerCase);
	}

	public synchronized String getContext() {
		return getCurrentFilterSet().getContext();
	}

	public synchronized void setContext(String context) {
		getCurrentFilterSet().setContext(context);
	}

	public synchronized boolean isContextInverse() {
		return getCurrentFilterSet().isContextInverse();
	}

	public synchronized void setContextInverse(boolean contextInverse) {
		getCurrentFilterSet().setContextInverse(contextInverse);
	}

	public synchronized boolean isContextRegExpr() {
		return getCurrentFilterSet().isContextRegExpr();
	}

	public synchronized void setContextRegExpr(boolean contextRegExpr) {
		getCurrentFilterSet().setContextRegExpr(contextRegExpr);
	}

	public synchronized boolean isContextCase() {
		return getCurrentFilterSet().isContextCase();
	}

	public synchronized void setContextCase(boolean contextCase) {
		getCurrentFilterSet().setContextCase(contextCase);
	}

	public synchronized String getMessage1() {
		return getCurrentFilterSet().getMessage1();
	}

	public synchronized void setMessage1(String message1) {
		getCurrentFilterSet().setMessage1(message1);
	}

	public synchronized boolean isMessage1Inverse() {
		return getCurrentFilterSet().isMessage1Inverse();
	}

	public synchronized void setMessage1Inverse(boolean message1Inverse) {
		getCurrentFilterSet().setMessage1Inverse(message1Inverse);
	}

	public synchronized boolean isMessage1RegExpr() {
		return getCurrentFilterSet().isMessage1RegExpr();
	}

	public synchronized void setMessage1RegExpr(boolean message1RegExpr) {
		getCurrentFilterSet().setMessage1RegExpr(message1RegExpr);
	}

	public synchronized boolean isMessage1Case() {
		return getCurrentFilterSet().isMessage1Case();
	}

	public synchronized void setMessage1Case(boolean message1Case) {
		getCurrentFilterSet().setMessage1Case(message1Case);
	}

	public synchronized boolean isMessage1Or() {
		return getCurrentFilterSet().isMessage1Or();
	}

	public synchronized void setMessage1Or(boolean message1Or) {
		getCurrentFilterSet().setMessage1Or(message1Or);
	}

	public synchronized String getMessage2() {
		return getCurrentFilterSet().getMessage2();
	}

	public synchronized void setMessage2(String message2) {
		getCurrentFilterSet().setMessage2(message2);
	}

	public synchronized boolean isMessage2Inverse() {
		return getCurrentFilterSet().isMessage2Inverse();
	}

	public synchronized void setMessage2Inverse(boolean message2Inverse) {
		getCurrentFilterSet().setMessage2Inverse(message2Inverse);
	}

	public synchronized boolean isMessage2RegExpr() {
		return getCurrentFilterSet().isMessage2RegExpr();
	}

	public synchronized void setMessage2RegExpr(boolean message2RegExpr) {
		getCurrentFilterSet().setMessage2RegExpr(message2RegExpr);
	}

	public synchronized boolean isMessage2Case() {
		return getCurrentFilterSet().isMessage2Case();
	}

	public synchronized void setMessage2Case(boolean message2Case) {
		getCurrentFilterSet().setMessage2Case(message2Case);
	}

	public synchronized boolean isMessage2Or() {
		return getCurrentFilterSet().isMessage2Or();
	}

	public synchronized void setMessage2Or(boolean message2Or) {
		getCurrentFilterSet().setMessage2Or(message2Or);
	}

	public synchronized String getMessage3() {
		return getCurrentFilterSet().getMessage3();
	}

	public synchronized void setMessage3(String message3) {
		getCurrentFilterSet().setMessage3(message3);
	}

	public synchronized boolean isMessage3Inverse() {
		return getCurrentFilterSet().isMessage3Inverse();
	}

	public synchronized void setMessage3Inverse(boolean message3Inverse) {
		getCurrentFilterSet().setMessage3Inverse(message3Inverse);
	}

	public synchronized boolean isMessage3RegExpr() {
		return getCurrentFilterSet().isMessage3RegExpr();
	}

	public synchronized void setMessage3RegExpr(boolean message3RegExpr) {
		getCurrentFilterSet().setMessage3RegExpr(message3RegExpr);
	}

	public synchronized boolean isMessage3Case() {
		return getCurrentFilterSet().isMessage3Case();
	}

	public synchronized void setMessage3Case(boolean message3Case) {
		getCurrentFilterSet().setMessage3Case(message3Case);
	}

	public synchronized boolean isMessage3Or() {
		return getCurrentFilterSet().isMessage3Or();
	}

	public synchronized void setMessage3Or(boolean message3Or) {
		getCurrentFilterSet().setMessage3Or(message3Or);
	}

	public synchronized String getTimeFrom() {
		return getCurrentFilterSet().getTimeFrom();
	}

	public synchronized void setTimeFrom(String timeFrom) {
		getCurrentFilterSet().setTimeFrom(timeFrom);
	}

	public synchronized boolean isTimeFromInverse() {
		return getCurrentFilterSet().isTimeFromInverse();
	}

	public synchronized void setTimeFromInverse(boolean timeFromInverse) {
		getCurrentFilterSet().setTimeFromInverse(timeFromInverse);
	}

	public synchronized boolean isTimeFromExclusive() {
		return getCurrentFilterSet().isTimeFromExclusive();
	}

	public synchronized void setTimeFromExclusive(boolean timeFromExclusive) {
		getCurrentFilterSet().setTimeFromExclusive(timeFromExclusive);
	}

	public synchronized String getTimeTo() {
		return getCurrentFilterSet().getTimeTo();
	}

	public synchronized void setTimeTo(String timeTo) {
		getCurrentFilterSet().setTimeTo(timeTo);
	}

	public synchronized boolean isTimeToInverse() {
		return getCurrentFilterSet().isTimeToInverse();
	}

	public synchronized void setTimeToInverse(boolean timeToInverse) {
		getCurrentFilterSet().setTimeToInverse(timeToInverse);
	}

	public synchronized boolean isTimeToExclusive() {
		return getCurrentFilterSet().isTimeToExclusive();
	}

	public synchronized void setTimeToExclusive(boolean timeToExclusive) {
		getCurrentFilterSet().setTimeToExclusive(timeToExclusive);
	}

	public synchronized String getLocation() {
		return getCurrentFilterSet().getLocation();
	}

	public synchronized void setLocation(String location) {
		getCurrentFilterSet().setLocation(location);
	}

	public synchronized boolean isLocationInverse() {
		return getCurrentFilterSet().isLocationInverse();
	}

	public synchronized void setLocationInverse(boolean locationInverse) {
		getCurrentFilterSet().setLocationInverse(locationInverse);
	}

	public synchronized boolean isLocationRegExpr() {
		return getCurrentFilterSet().isLocationRegExpr();
	}

	public synchronized void setLocationRegExpr(boolean locationRegExpr) {
		getCurrentFilterSet().setLocationRegExpr(locationRegExpr);
	}

	public synchronized boolean isLocationCase() {
		return getCurrentFilterSet().isLocationCase();
	}

	public synchronized void setLocationCase(boolean locationCase) {
		getCurrentFilterSet().setLocationCase(locationCase);
	}

	public synchronized boolean isTraceInverse() {
		return getCurrentFilterSet().isTraceInverse();
	}

	public synchronized void setTraceInverse(boolean traceInverse) {
		getCurrentFilterSet().setTraceInverse(traceInverse);
	}
	
	public synchronized boolean isTraceYes() {
		return getCurrentFilterSet().isTraceYes();
	}
	
	public synchronized void setTraceYes(boolean traceYes) {
		getCurrentFilterSet().setTraceYes(traceYes);
	}
	
	public synchronized boolean isTraceMsg() {
		return getCurrentFilterSet().isTraceMsg();
	}
	
	public synchronized void setTraceMsg(boolean traceMsg) {
		getCurrentFilterSet().setTraceMsg(traceMsg);
	}

	/**
	 * Fixed filter settings are currently taken into account?
	 * @return the fixEnabled
	 */
	public synchronized boolean isFixEnabled() {
		return fixEnabled;
	}

	/**
	 * @param fixEnabled the fixEnabled to set
	 */
	public synchronized void setFixEnabled(boolean fixEnabled) {
		this.fixEnabled = fixEnabled;
		// Fires even if the value did not change.
		fireFilterChanged();
	}
	
	// filter methods
	
	@Override
	public synchronized boolean matches(LoggingEntry entry) {
		// Fixed entries pass before any set is consulted, so no set can hide them while fixEnabled
		// is true.
		if (fixEnabled && entry.isFixed())
			return true;
		SimpleFilterSet currentSet = getCurrentFilterSet();
		// single set, not part of OR-group -> one rule is enough
		if (!currentSet.isPartOfOrGroup()) {			
			return currentSet.matches(entry);
		}
		// part of OR-group, at least one should match
		// we check all rule sets belonging to the OR-group
		for (SimpleFilterSet filterSet:filterSets) {
			if (filterSet.isPartOfOrGroup() && filterSet.matches(entry))
				return true;
		}
		// no filter set matched
		return false;
	}
		
	/**
	 * Returns the match indices of the current filter set.
	 */
	public List<Integer> getMessageMatchIndices(String message) {
		// Indices come from the current set alone, even when matches() accepted the entry through
		// another OR-group member.
		return getCurrentFilterSet().getMessageMatchIndices(message);
	}
	
	/**
	 * Returns the match indices of the current filter set.
	 */
	public List<Integer> getTraceMatchIndices(String trace) {
		return getCurrentFilterSet().getTraceMatchIndices(trace);
	}

	/**
	 * Returns the match indices of the current filter set.
	 */
	public List<Integer> getLoggerMatchIndices(String logger) {
		return getCurrentFilterSet().getLoggerMatchIndices(logger);
	}

	/**
	 * Returns the match indices of the current filter set.
	 */
	public List<Integer> getContextMatchIndices(String context) {
		return getCurrentFilterSet().getContextMatchIndices(context);
	}

	/**
	 * Returns the match indices of the current filter set.
	 */
	public List<Integer> getLocationMatchIndices(String location) {
		return getCurrentFilterSet().getLocationMatchIndices(location);
	}
}
