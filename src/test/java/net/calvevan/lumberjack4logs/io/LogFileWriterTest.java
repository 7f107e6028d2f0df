/*
 * Saves the shared LoggingStore through LogFileWriter as .bin, .xml, .txt and .html files, then
 * loads the files back through LogFileReader. fillStore sets up the store and the time resolution,
 * and describeStore turns each entry into one comparable string. For text files the writer shows
 * modal dialogs that ask for a layout. A DialogAnswers thread must be started before the writer
 * runs; it answers those dialogs in order. finish then joins that thread and rethrows anything it
 * caught. The store and the resolution are static, so tearDown resets both.
 */
package net.calvevan.lumberjack4logs.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;
import net.calvevan.lumberjack4logs.preferences.TimeResolutionHelper;
import net.calvevan.lumberjack4logs.time.DisplayedTimeStampFormat;
import net.calvevan.lumberjack4logs2.config.ConfigHelper;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogFileWriterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		// Both are static; without the reset the next test would inherit entries and extra time
		// digits.
		LoggingStore.getInstance().reset();
		TimeResolutionHelper.resetTimeResolution();
	}

	/** Fills the store with an entry with sub-millisecond digits and a stack trace, and a plain one. */
	public static void fillStore(int argPicos) {
		LoggingStore.getInstance().reset();
		TimeResolutionHelper.resetTimeResolution();
		// adjustTimeResolution widens the shown digits to fit these picos. With 456000000 the
		// saved times carry three digits past the milliseconds, as ",123456".
		TimeStamp aTimeStamp = new TimeStamp(1700000000123L, argPicos);
		TimeResolutionHelper.adjustTimeResolution(aTimeStamp);
		LoggingStore.getInstance().appendLoggingEntry(LogEntryCreator.createLogEntry(aTimeStamp, "WARN", "a.b.C", "main", "ctx 1",
				"first message", new String[] { "java.lang.IllegalStateException: boom", "\tat a.b.C.run(C.java:12)" }));
		LoggingStore.getInstance().appendLoggingEntry(LogEntryCreator.createLogEntry(new TimeStamp(1700000001000L, 0), "INFO", "a.D",
				"worker-2", "ctx 2", "second", null));
	}

	private static List<String> describeStore() {
		List<String> aList = new ArrayList<String>();
		for (LoggingEntry anEntry : LoggingStore.getInstance().getLoggingEntries()) {
			String[] aStack = anEntry.getThrowableStrRep();
			// Every compared field goes into one string per entry, so list equality checks them
			// all. The stack trace is joined with newlines, and null stands for an entry without
			// one.
			aList.add(anEntry.getExtendedTimeStamp() + "|" + anEntry.getLevel() + "|" + anEntry.getThreadName() + "|"
					+ anEntry.getLoggerName() + "|" + anEntry.getNDC() + "|" + anEntry.getRenderedMessage() + "|"
					+ (aStack == null ? null : String.join("\n", aStack)));
		}
		return aList;
	}

	/** Loads the file into the emptied store as the program does, and describes the entries. */
	private static List<String> load(File argFile) throws InterruptedException {
		LoggingStore.getInstance().reset();
		LogFileReader aReader = LogFileReader.getInstance();
		// The read runs on the reader's own thread; polling isBusy waits for it, and the test
		// timeout bounds the wait.
		aReader.triggerTask(new File[] { argFile }, null, null);
		while (aReader.isBusy()) {
			Thread.sleep(50);
		}
		return describeStore();
	}

	@Test(timeout = 60000)
	public void savedBinXmlAndTextLoadBackTheSameEntries() throws Throwable {
		for (String aName : new String[] { "picos.bin", "millis.bin", "picos.xml", "picos.txt" }) {
			// Only "millis.bin" gets 0 picos, so it is the one file saved without sub-millisecond
			// digits.
			fillStore(aName.startsWith("millis") ? 0 : 456000000);
			List<String> anExpected = describeStore();
			File aFile = new File(folder.getRoot(), aName);
			// the text layout offered first
			DialogAnswers anAnswers = aName.endsWith(".txt")
					? new DialogAnswers(answer("%d{yyyy-MM-dd HH:mm:ss,SSS} ||| %t ||| %-5p ||| %c ||| %x ||| %m%n")) : null;
			new LogFileWriter(aFile, null).run();
			if (anAnswers != null) {
				anAnswers.finish();
				assertTrue(new String(Files.readAllBytes(aFile.toPath())).contains(":20,123456 ||| main ||| WARN  |||"));
			}
			if (aName.endsWith(".bin")) {
				// without sub-millisecond digits plain log4j events, readable by log4j's own tools
				try (ObjectInputStream anInput = new ObjectInputStream(new FileInputStream(aFile))) {
					assertSame(aName, aName.startsWith("millis") ? LoggingEvent.class : LoggingEntry.class, anInput.readObject().getClass());
				}
			}
			List<String> aLoaded = load(aFile);
			// The loaded entries must match the saved ones item by item, including the picos, for
			// every format.
			assertEquals(aName, anExpected, aLoaded);
		}
	}

	@Test(timeout = 60000)
	public void textAsksForAnOfferedOrTypedLayoutAndRefusesNone() throws Throwable {
		fillStore(0);
		File aFile = new File(folder.getRoot(), "typed.txt");
		// Choosing "other ..." brings up a second dialog, where the typed layout is entered.
		DialogAnswers anAnswers = new DialogAnswers(answer("other ..."), answer("%p|%m%n"));
		new LogFileWriter(aFile, null).run();
		anAnswers.finish();
		assertEquals("WARN|first message\njava.lang.IllegalStateException: boom\n\tat a.b.C.run(C.java:12)\nINFO|second\n",
				new String(Files.readAllBytes(aFile.toPath()), ConfigHelper.getCharset()));

		File aNone = new File(folder.getRoot(), "none.txt");
		// Both dialogs are cancelled. The error at index 1 is the message of the second dialog,
		// and the writer must not create the file.
		anAnswers = new DialogAnswers(answer(null), answer(null));
		new LogFileWriter(aNone, null).run();
		anAnswers.finish();
		assertEquals("No format pattern given for \"" + aNone.getPath() + "\".", anAnswers.messages.get(1));
		assertFalse(aNone.exists());
	}

	@Test(timeout = 60000)
	public void savedHtmlIsATableOfTheEntriesWithTheirTimes() throws Throwable {
		fillStore(456000000);
		File aFile = new File(folder.getRoot(), "log.html");
		new LogFileWriter(aFile, null).run();
		String aText = new String(Files.readAllBytes(aFile.toPath()), ConfigHelper.getCharset());
		assertTrue(aText.contains("<table") && aText.trim().endsWith("</html>"));
		for (LoggingEntry anEntry : LoggingStore.getInstance().getLoggingEntries()) {
			// Each time is formatted with the current resolution and must open a row, followed by
			// a cell titled with the thread.
			String aTime = new DisplayedTimeStampFormat().format(anEntry.getExtendedTimeStamp());
			assertTrue(aTime, aText.contains("<tr>\n<td>" + aTime + "</td>\n<td title=\"" + anEntry.getThreadName()));
		}
		// The HTML shows the displayed format, with a dot before the fraction and three extra
		// digits.
		assertTrue(aText.contains(":20.123456</td>"));
	}

	/** An answer to an option pane: the given input, or cancel for none; it records the message shown. */
	public static Consumer<JDialog> answer(final Object argInput) {
		return new Consumer<JDialog>() {
			@Override
			public void accept(JDialog argDialog) {
				JOptionPane aPane = (JOptionPane) argDialog.getContentPane().getComponent(0);
				if (argInput != null) {
					aPane.setInputValue(argInput);
				}
				aPane.setValue(argInput != null ? JOptionPane.OK_OPTION : JOptionPane.CLOSED_OPTION);
			}
		};
	}

	/** Answers the modal dialogs shown next, in turn, from a thread of its own; it records their messages. */
	public static final class DialogAnswers extends Thread {
		public final List<String> messages = new ArrayList<String>();
		private final List<Consumer<JDialog>> answers;
		private volatile Throwable failure;

		@SafeVarargs
		public DialogAnswers(Consumer<JDialog>... argAnswers) {
			answers = Arrays.asList(argAnswers);
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			// Dialogs already answered are remembered, so one still showing while it closes is not
			// answered twice; Set.add returns false for them.
			Set<Window> aDone = new HashSet<Window>();
			try {
				for (final Consumer<JDialog> anAnswer : answers) {
					JDialog aDialog = null;
					while (aDialog == null) {
						Thread.sleep(50);
						for (Window aWindow : Window.getWindows()) {
							if (aWindow instanceof JDialog && aWindow.isShowing() && aDone.add(aWindow)) {
								aDialog = (JDialog) aWindow;
							}
						}
					}
					final JDialog aShown = aDialog;
					// The pane is read and answered on the event dispatch thread, and the message
					// is recorded before the answer closes the dialog.
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							Object aPane = aShown.getContentPane().getComponent(0);
							messages.add(aPane instanceof JOptionPane ? String.valueOf(((JOptionPane) aPane).getMessage()) : aShown.getTitle());
							anAnswer.accept(aShown);
						}
					});
				}
			} catch (InterruptedException e) {
				// not needed
			} catch (Throwable e) {
				failure = e;
			}
		}

		/** Waits until all dialogs are answered. */
		public void finish() throws Throwable {
			// Still alive after 20 seconds means an expected dialog never showed.
			join(20000);
			assertFalse("dialogs left unanswered: " + messages, isAlive());
			if (failure != null) {
				throw failure;
			}
		}
	}
}
