/*
 * Checks that LogEntryCreator fills parts a caller leaves out with fixed defaults, and that an
 * entry keeps its fields through Java serialization. The first test builds an entry from a single
 * line, then a full one from separate fields and a location array. The second writes an entry and
 * its plain log4j event into one object stream and reads both back. Each copy is compared field by
 * field; only the time differs, because the plain event loses the picos.
 */
package net.calvevan.lumberjack4logs.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * The defaults of the created entries, and what survives a .bin file.
 */
public class LogEntryCreatorTest {

	@Test
	public void missingPartsGetDefaults() {
		LoggingEntry aEntry = LogEntryCreator.createLogEntry("a header line");
		assertEquals("a header line", aEntry.getRenderedMessage());
		// A lone line gets the no-argument TimeStamp as its time.
		assertEquals(new TimeStamp(), aEntry.getExtendedTimeStamp());
		assertEquals("unknown", aEntry.getThreadName());
		assertEquals("unknown", aEntry.getLoggerName());
		assertNotNull(aEntry.getLevel());
		assertNull(aEntry.getThrowableInformation());
		// no location: none made up from the viewer's own stack
		assertNull(aEntry.getLocationInformation().fullInfo);
		// The "unknown" logger name must not register a logger in log4j's root repository; exists
		// returns null when no logger of that name exists.
		assertNull(Logger.getRootLogger().getLoggerRepository().exists("unknown"));

		String[] aLocation = { "F.java", "a.F", "run", "12" };
		aEntry = LogEntryCreator.createLogEntry(new TimeStamp(7, 5), "WARN", "a.b", "main", "ctx", "msg",
				new String[] { "java.lang.X: y\n\tat a.F.run(F.java:12)" }, aLocation);
		// The array is changed after creation, and the location asserted next must still show
		// "a.F". The array order is file, class, method, line, and fullInfo is assembled as
		// class.method(file:line).
		aLocation[1] = "changed";
		assertEquals("a.F.run(F.java:12)", aEntry.getLocationInformation().fullInfo);
		assertEquals(Level.WARN, aEntry.getLevel());
		// The timeStamp field holds only the milliseconds of TimeStamp(7, 5).
		assertEquals(7, aEntry.timeStamp);
		// A single string with an embedded newline stays one element of the stack trace.
		assertEquals(1, aEntry.getThrowableStrRep().length);
		// An array of four nulls gives no location at all.
		assertNull(LogEntryCreator.createLogEntry(new TimeStamp(), "INFO", null, null, null, null, null,
				new String[4]).getLocationInformation().fullInfo);
	}

	@Test
	public void binaryFileKeepsTheEntryOrAPlainEvent() throws Exception {
		LoggingEntry aEntry = LogEntryCreator.createLogEntry(new TimeStamp(1000, 250), "ERROR", "a.b", "worker", "ctx",
				"msg", new String[] { "java.lang.X: y", "\tat a.F.run(F.java:12)" }, new String[] { "F.java", "a.F",
						"run", "12" });
		ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
		ObjectOutputStream aOut = new ObjectOutputStream(aBytes);
		aOut.writeObject(aEntry);
		// The two objects are read back in the same order they are written.
		aOut.writeObject(aEntry.asLoggingEvent());
		aOut.close();
		ObjectInputStream aIn = new ObjectInputStream(new ByteArrayInputStream(aBytes.toByteArray()));
		LoggingEntry aRead = (LoggingEntry) aIn.readObject();
		LoggingEvent aEvent = (LoggingEvent) aIn.readObject();
		assertSame(LoggingEvent.class, aEvent.getClass());
		// Both the deserialized entry and one rebuilt from the plain event must agree on every
		// field below.
		for (LoggingEntry aCopy : new LoggingEntry[] { aRead, LogEntryCreator.createLogEntry(aEvent) }) {
			assertEquals("worker", aCopy.getThreadName());
			assertEquals("a.b", aCopy.getLoggerName());
			assertEquals(Level.ERROR, aCopy.getLevel());
			assertEquals("ctx", aCopy.getNDC());
			assertEquals("msg", aCopy.getRenderedMessage());
			assertEquals("a.F.run(F.java:12)", aCopy.getLocationInformation().fullInfo);
			assertArrayEquals(aEntry.getThrowableStrRep(), aCopy.getThrowableStrRep());
		}
		assertEquals(new TimeStamp(1000, 250), aRead.getExtendedTimeStamp());
		// The plain event carries milliseconds only, so the 250 picos come back as 0.
		assertEquals(new TimeStamp(1000, 0), LogEntryCreator.createLogEntry(aEvent).getExtendedTimeStamp());
	}
}
