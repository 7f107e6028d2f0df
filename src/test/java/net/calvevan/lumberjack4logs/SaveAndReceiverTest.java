/*
 * Exercises the main frame end to end: saving the store through its private save handler with
 * scripted dialog answers, receiving log4j events on a socket port named by a system property, and
 * reporting bad ports. Each test builds a MainFrame and drives it through reflection, the Swing
 * event thread and loopback sockets. It polls until results appear, bounded by a 60-second
 * timeout. The store singleton, the port property and the time resolution are shared process
 * state, so tearDown resets them after every test.
 */
package net.calvevan.lumberjack4logs;

import static net.calvevan.lumberjack4logs.io.LogFileWriterTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import net.calvevan.lumberjack4logs.actions.NewLogFrameAction;
import net.calvevan.lumberjack4logs.filter.SimpleFilter;
import net.calvevan.lumberjack4logs.io.BinaryLogFileReaderTest.Foreign;
import net.calvevan.lumberjack4logs.io.LogFileWriter;
import net.calvevan.lumberjack4logs.io.LogFileWriterTest;
import net.calvevan.lumberjack4logs.io.LogFileWriterTest.DialogAnswers;
import net.calvevan.lumberjack4logs.io.LoggingReceiver;
import net.calvevan.lumberjack4logs.loggingstore.FilteredLoggingStore;
import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;
import net.calvevan.lumberjack4logs.preferences.TimeResolutionHelper;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveAndReceiverTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private MainFrame frame;

	@After
	public void tearDown() {
		if (frame != null) {
			frame.dispose();
		}
		// Clearing the port property means a later MainFrame starts without a receiver, which the
		// last test relies on.
		System.clearProperty(MainFrame.PORT_PROP_NAME);
		LoggingStore.getInstance().reset();
		TimeResolutionHelper.resetTimeResolution();
	}

	/** Picks the name and the file type (by its filter) in the file chooser, and approves. */
	private static Consumer<JDialog> choose(final File argFolder, final String argName, final String argExtension) {
		return new Consumer<JDialog>() {
			@Override
			public void accept(JDialog argDialog) {
				JFileChooser aChooser = (JFileChooser) argDialog.getContentPane().getComponent(0);
				// The loop has no break, so the last filter accepting a dummy name like "x.xml"
				// wins; that filter supplies the extension added to a bare name such as "old".
				for (FileFilter aFilter : aChooser.getChoosableFileFilters()) {
					if (aFilter.accept(new File("x." + argExtension))) {
						aChooser.setFileFilter(aFilter);
					}
				}
				aChooser.setSelectedFile(new File(argFolder, argName));
				aChooser.approveSelection();
			}
		};
	}

	private static Object field(Object argObject, String argName) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so the field must be declared
		// there and not in a superclass.
		Field aField = argObject.getClass().getDeclaredField(argName);
		aField.setAccessible(true);
		return aField.get(argObject);
	}

	/** File > Save as the menu calls it; waits for the writer it starts. */
	private void save(DialogAnswers argAnswers) throws Throwable {
		// The private menu handler is called directly; every LogFileWriter thread alive afterwards
		// is joined so the file is complete before the test reads it.
		Method aSave = MainFrame.class.getDeclaredMethod("saveActionPerformed");
		aSave.setAccessible(true);
		aSave.invoke(frame);
		argAnswers.finish();
		for (Thread aThread : Thread.getAllStackTraces().keySet()) {
			if (aThread instanceof LogFileWriter) {
				aThread.join();
			}
		}
	}

	private String read(String argName) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), argName).toPath()));
	}

	@Test(timeout = 60000)
	public void saveWritesAllOrTheFilteredEntriesAsTheChosenTypeAndRefusesBadNames() throws Throwable {
		frame = new MainFrame();
		LogFileWriterTest.fillStore(0);
		File aFolder = folder.getRoot();
		File anOld = folder.newFile("old.bin");
		DialogAnswers anAnswers = new DialogAnswers(choose(aFolder, "old", "bin"), answer(null), choose(aFolder, "bad.req", "xml"),
				answer(null), choose(aFolder, "all", "xml"));
		// Dialogs are answered in order, and messages line up with them: "old" with the bin filter
		// becomes old.bin, which exists, so message 1 reports it; "bad.req" is refused as message
		// 3; only "all" with the xml filter is written.
		save(anAnswers);
		assertEquals("File \"" + anOld.getPath() + "\" exists.", anAnswers.messages.get(1));
		assertEquals("File \"" + new File(aFolder, "bad.req").getPath() + "\" has illegal extension.", anAnswers.messages.get(3));
		// Splitting on the event tag gives one piece more than there are tags, so 2 means exactly
		// two events were written.
		assertEquals(2, read("all.xml").split("<log4j:event ").length - 1);

		// filtered: only the entries passing the selected frame's filter
		new NewLogFrameAction(frame).actionPerformed(null);
		LogFrame aLogFrame = (LogFrame) frame.getDesktopPane().getSelectedFrame();
		((SimpleFilter) field(aLogFrame, "logFilter")).getCurrentFilterSet().setLevel(Level.WARN);
		((JCheckBox) field(frame, "filteredCheckBox")).setSelected(true);
		// With the filtered box ticked, only entries passing the WARN filter are saved; the second
		// dialog is answered with "%p %m%n", which the expected text follows: level, space,
		// message, then the stack trace lines.
		save(new DialogAnswers(choose(aFolder, "warn", "txt"), answer("%p %m%n")));
		assertEquals("WARN first message\njava.lang.IllegalStateException: boom\n\tat a.b.C.run(C.java:12)\n", read("warn.txt"));
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket closes at once, so the number is
		// only known to be free at that moment.
		try (ServerSocket aSocket = new ServerSocket(0)) {
			return aSocket.getLocalPort();
		}
	}

	/** Sends the event and waits until the selected log frame shows it. */
	private void send(SocketAppender argAppender, String argMessage) throws Exception {
		// Polling until the message shows ties each send to its arrival, so the order asserted
		// later is the order of sending.
		argAppender.doAppend(new LoggingEvent(Logger.class.getName(), Logger.getLogger("sender"), Level.INFO, argMessage, null));
		while (!shown().contains(argMessage)) {
			Thread.sleep(20);
		}
	}

	private String shown() throws Exception {
		final StringBuilder aBuilder = new StringBuilder();
		// invokeAndWait runs the read on the event thread and returns only after every row has
		// been appended.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				FilteredLoggingStore aStore = ((LogFrame) frame.getDesktopPane().getSelectedFrame()).getLoggingStore();
				for (int i = 0; i < aStore.getRowCount(); i++) {
					aBuilder.append(aStore.getLoggingEntry(i).getRenderedMessage()).append(';');
				}
			}
		});
		return aBuilder.toString();
	}

	@Test(timeout = 60000)
	public void receiverTakesTheEventsOfSeveralSendersAsTheyAreSentAndNoOtherObject() throws Throwable {
		int aPort = freePort();
		// The property must be set before MainFrame is built, since the frame reads it when
		// constructed, as the port-error test shows.
		System.setProperty(MainFrame.PORT_PROP_NAME, String.valueOf(aPort));
		frame = new MainFrame();
		frame.showAt(0, 0, 800, 600);
		// send and shown both read the selected log frame, so the test waits until showAt has
		// produced one.
		while (frame.getDesktopPane().getSelectedFrame() == null) {
			Thread.sleep(20);
		}
		SocketAppender aFirst = new SocketAppender(InetAddress.getLoopbackAddress(), aPort);
		SocketAppender aSecond = new SocketAppender(InetAddress.getLoopbackAddress(), aPort);
		send(aFirst, "a1");
		send(aSecond, "b1");
		send(aFirst, "a2");
		// Closing the first sender before b2 is sent checks that one connection ending leaves the
		// other still received.
		aFirst.close();
		send(aSecond, "b2");
		aSecond.close();
		assertEquals("a1;b1;a2;b2;", shown());

		// A raw object stream sends an object that is no logging event; blocking on read until the
		// receiver drops the connection makes the check below wait until the receiver has handled
		// it.
		try (Socket aSocket = new Socket(InetAddress.getLoopbackAddress(), aPort)) {
			ObjectOutputStream anOut = new ObjectOutputStream(aSocket.getOutputStream());
			anOut.writeObject(new Foreign());
			anOut.flush();
			// the receiver ends the connection once it has got the object
			aSocket.getInputStream().read();
		}
		// Foreign sets its flag only when deserialized, so false means the receiver refused the
		// object without reading it.
		assertFalse(Foreign.read);
	}

	private static int receivers() {
		int aCount = 0;
		for (Thread aThread : Thread.getAllStackTraces().keySet()) {
			aCount += aThread instanceof LoggingReceiver ? 1 : 0;
		}
		return aCount;
	}

	@Test(timeout = 60000)
	public void aBusyOrBadPortShowsAnErrorAndNoPortStartsNoReceiver() throws Throwable {
		int aReceivers = receivers();
		// The busy port stays bound for the whole loop so the frame's receiver cannot take it,
		// while "45x" is not a number at all.
		try (ServerSocket aBusy = new ServerSocket(0)) {
			for (String aPort : new String[] { String.valueOf(aBusy.getLocalPort()), "45x" }) {
				System.setProperty(MainFrame.PORT_PROP_NAME, aPort);
				DialogAnswers anAnswers = new DialogAnswers(answer(null));
				frame = new MainFrame();
				anAnswers.finish();
				frame.dispose();
				// Each case shows one message dialog, answered with null and recorded as message
				// 0.
				assertEquals(aPort.endsWith("x") ? "ERROR: Could not convert \"45x\" to port-number."
						: "ERROR: Unable to create socket receiver on port " + aPort + ".", anAnswers.messages.get(0));
			}
		}
		System.clearProperty(MainFrame.PORT_PROP_NAME);
		// Without the property, a new frame must leave the count of live LoggingReceiver threads
		// at its starting value.
		frame = new MainFrame();
		assertEquals(aReceivers, receivers());
	}
}
