/*
 * Checks SimpleFilter matching against six fixed entries from StoreFixture.entry. It covers how
 * the message, time and level fields of one filter set combine, and how or-group membership, fixed
 * entries and removing sets change the result. It also checks that a serialized filter still
 * applies its logger regular expression. matching() lists the indices of matching entries as a
 * string such as "035", and the listener records each filter event as "u" or "F" so tests can
 * assert which changes were announced.
 */
package net.calvevan.lumberjack4logs.filter;

import static net.calvevan.lumberjack4logs.StoreFixture.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.time.DisplayedTimeStampFormat;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

import org.apache.log4j.Level;
import org.junit.Test;

/**
 * How the fields of a filter set combine, and how the sets of a SimpleFilter form the or-group.
 */
public class SimpleFilterRulesTest {

    private final SimpleFilter filter = new SimpleFilter();
    private final LoggingEntry[] entries = new LoggingEntry[6];
    // events: "u" while updating, "F" otherwise
    private final StringBuilder events = new StringBuilder();

    public SimpleFilterRulesTest() {
        for (int i = 0; i < entries.length; i++) {
            entries[i] = entry(i);
        }
        filter.addLoggingFilterListener((e, updating) -> events.append(updating ? "u" : "F"));
    }

    private String matching() {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < entries.length; i++) {
            if (filter.matches(entries[i])) {
                sb.append(i);
            }
        }
        return sb.toString();
    }

    private static String time(final long millis) {
        return new DisplayedTimeStampFormat().format(new TimeStamp(millis));
    }

    @Test
    public void fieldsOfASetCombine() {
        final SimpleFilterSet set = filter.getCurrentFilterSet();
        set.setMessage1("one");
        set.setMessage2("two");
        set.setMessage3("msg");
        // "one" is in the messages of entries 0 and 3, "two" in 1 and 4, "msg" in all six; with no
        // or-flags no entry has both "one" and "two", hence the empty first result.
        final String[] expected = { "", "14", "0134", "03", "012345" };
        // Row i gives the or-flags of message fields 1 to 3, missing ones false; flag 2 alone
        // gives "0134", the entries with "one" or "two", and flag 3 alone gives "03", the "one"
        // entries.
        final boolean[][] ors = { {}, { true }, { false, true }, { false, false, true }, { true, false, true } };
        for (int i = 0; i < ors.length; i++) {
            set.setMessage1Or(ors[i].length > 0 && ors[i][0]);
            set.setMessage2Or(ors[i].length > 1 && ors[i][1]);
            set.setMessage3Or(ors[i].length > 2 && ors[i][2]);
            assertEquals(expected[i], matching());
        }
        set.resetAll();

        // Entry i has time (i+1) seconds, so 2000 to 4000 keeps entries 1 to 3 with both ends
        // included; inverting the start leaves entry 0, and inverting both leaves 0, 4 and 5
        // outside the range.
        set.setTimeFrom(time(2000));
        set.setTimeTo(time(4000));
        assertEquals("123", matching());
        set.setTimeFromInverse(true);
        assertEquals("0", matching());
        set.setTimeToInverse(true);
        assertEquals("045", matching());
        set.resetAll();

        // Levels run TRACE to FATAL over entries 0 to 5: WARN keeps WARN and above, single keeps
        // only entry 3, and inverse selects the complement of either.
        set.setLevel(Level.WARN);
        assertEquals("345", matching());
        set.setLevelSingle(true);
        assertEquals("3", matching());
        set.setLevelInverse(true);
        assertEquals("01245", matching());
        set.setLevelSingle(false);
        assertEquals("012", matching());
    }

    @Test
    public void setsFormTheOrGroup() {
        // Set 0 takes ERROR and above (entries 4, 5) and set 1 the "one" entries (0, 3); once both
        // are in the or-group the result is their union, whichever set is current.
        filter.getCurrentFilterSet().setLevel(Level.ERROR);
        filter.getNewFilterSet().setMessage1("one");
        assertEquals("45", matching());
        events.setLength(0);
        filter.setPartOfOrGroup(true);
        // Putting only set 0 in the group announces nothing; selecting set 1 and adding it yield
        // two events in all.
        assertEquals("", events.toString());
        filter.selectCurrentSet(1);
        assertEquals("03", matching());
        filter.setPartOfOrGroup(true);
        assertEquals("0345", matching());
        assertEquals("FF", events.toString());
        filter.selectCurrentSet(0);
        assertEquals("0345", matching());
        assertEquals("FF", events.toString());
        filter.getNewFilterSet();
        // The new set 2 has no field set and was never put in the group, so while current it lets
        // all six entries through.
        filter.selectCurrentSet(2);
        assertEquals("012345", matching());

        filter.selectCurrentSet(1);
        // A fixed entry passes while fixing is enabled even though neither set matches entry 1;
        // disabling fixing drops it again.
        entries[1].setFixed(true);
        assertEquals("01345", matching());
        filter.setFixEnabled(false);
        assertEquals("0345", matching());

        events.setLength(0);
        // While updating, each change is announced as "u", and ending the update adds one "F".
        // Thread main (entries 0, 2, 4) with set 0's ERROR level leaves only entry 4.
        filter.setUpdating(true);
        filter.removeFilterSet(1);
        filter.getCurrentFilterSet().setThread("main");
        filter.setUpdating(false);
        assertEquals("uuF", events.toString());
        assertEquals("4", matching());
        // removing the current set 0 makes the next set current, which is announced
        events.setLength(0);
        filter.removeFilterSet(0);
        assertEquals("F", events.toString());
        assertEquals("012345", matching());
    }

    @Test
    public void aDeserializedFilterKeepsItsRegularExpressions() throws Exception {
        // After a serialize and read-back round trip, "^A" still matches the loggers "a.b" and
        // "a.c" but not "x.y", so the match accepts lower case.
        filter.setLoggerRegExpr(true);
        filter.setLogger("^A");
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(filter);
        }
        final SimpleFilter copy = (SimpleFilter) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
                .readObject();
        assertEquals(Arrays.asList(0, 1), copy.getLoggerMatchIndices("a.b"));
        assertTrue(copy.matches(entries[1]));
        assertFalse(copy.matches(entries[2]));
    }
}
