/*
 * Drives the reading jobs of one main window, shared by all tests, through its menus, its file
 * chooser and its file selection dialog. Each test writes log files into a temporary folder,
 * starts a load, then polls the rows the selected log frame shows. Rows are built from the table
 * model columns 1 to 5. After each test, clearAll stops any follow, waits until no load or stop
 * runner is left, clears entries, tree and readers, and resets the time resolution, so the next
 * test starts empty.
 */
package net.calvevan.lumberjack4logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.gui.FileSelectionDialog;
import net.calvevan.lumberjack4logs.io.LogEntryCreator;
import net.calvevan.lumberjack4logs.io.LogFileReader;
import net.calvevan.lumberjack4logs.io.LogFileWriter;
import net.calvevan.lumberjack4logs.preferences.TimeResolutionHelper;
import net.calvevan.lumberjack4logs.time.DisplayedTimeStampFormat;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.xml.XMLLayout;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The reading jobs of the main window, driven through its menus and dialogs.
 */
public class ReadJobsTest {
	/**
	 * Fields are separated by " ||| " and each event ends with a line break. This lets events be
	 * appended to a file one line at a time.
	 */
	private static final String LAYOUT = "%d{yyyy-MM-dd HH:mm:ss,SSS} ||| %t ||| %-5p ||| %c ||| %x ||| %m%n";
	/**
	 * A fixed base time in milliseconds. entry(i) lies i seconds after it, so each index has its
	 * own timestamp.
	 */
	private static final long T0 = 1709629872123L;

	private static MainFrame frame;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void showFrame() throws Exception {
		frame = onEdt(() -> {
			MainFrame aFrame = new MainFrame();
			aFrame.showAt(0, 0, 1000, 700);
			return aFrame;
		});
		waitUntil(() -> frame.getDesktopPane().getSelectedFrame() != null);
	}

	@AfterClass
	public static void closeFrame() throws Exception {
		onEdt(() -> {
			frame.dispose();
			return null;
		});
	}

	@After
	public void clearAll() throws Exception {
		// Stop is pressed only when enabled, that is while a follow runs. The clear then waits for
		// the readers to finish.
		if (menu("Stop").isEnabled()) {
			click("Stop");
		}
		waitUntil(() -> idle());
		click("Clear incl. Tree & Forget");
		waitUntil(() -> rows().isEmpty());
		TimeResolutionHelper.resetTimeResolution();
	}

	@Test
	public void loadReadsSeveralTextXmlAndBinaryFilesAlsoPacked() throws Exception {
		// The text layouts are read by reflection from the writer's private static field, so the
		// test covers every one of them.
		Object[] aLayouts = (Object[]) field(LogFileWriter.class, "TEXT_LAYOUTS");
		List<File> aFiles = new ArrayList<File>();
		// XML and binary files, plain or packed, take indices 20 to 23. Their rows are checked
		// against the full "%d %t %p %c" layout.
		aFiles.add(write("events.xml.gz", xml(entry(20))));
		aFiles.add(write("events.bin.zip", bin(entry(21))));
		aFiles.add(write("events.xml", xml(entry(22))));
		aFiles.add(write("events.bin.gz", bin(entry(23))));
		for (int i = aLayouts.length - 1; i >= 0; i--) {
			String aLine = new PatternLayout((String) aLayouts[i]).format(entry(i));
			// One text file per layout holds entry i. Layout 1 is gzipped, layout 2 zipped and
			// every other layout plain.
			aFiles.add(write("layout" + i + (i == 1 ? ".log.gz" : i == 2 ? ".log.zip" : ".log"), aLine));
		}
		choose("Load ...", aFiles.toArray(new File[0]));
		waitUntil(() -> rows().size() == aFiles.size());

		List<String> aRows = rows();
		for (String aRow : aRows) {
			// The split takes a regular expression, so the bar is escaped. aParts[4] such as
			// "message 3" gives index 3.
			String[] aParts = aRow.split("\\|");
			int i = Integer.parseInt(aParts[4].substring("message ".length()));
			// what the layout wrote is shown; XML and binary files hold every part
			String aLayout = i < aLayouts.length ? (String) aLayouts[i] : "%d %t %p %c";
			assertTrue(aRow, !aLayout.contains("%d") || aParts[0].equals(shown(entry(i))));
			assertTrue(aRow, !aLayout.contains("%t") || aParts[1].equals("thread" + i));
			// Matches both %p and %-5p, the padded level.
			assertTrue(aRow, !aLayout.matches(".*%(-5)?p.*") || aParts[2].equals("WARN"));
			assertTrue(aRow, !aLayout.contains("%c") || aParts[3].equals("logger.L" + i));
			Object aLocation = onEdt(() -> logFrame().getLogTable().getModel().getValueAt(aRows.indexOf(aRow), 7));
			assertTrue(aRow, !aLayout.contains("%C") || "a.F.run(F.java:7)".equals(aLocation));
		}
		String aProgress = onEdt(() -> find(frame, JProgressBar.class).get(0).getString());
		// When the load is done, the progress bar shows the timestamp of entry 0 followed by " /
		// 100.0%".
		assertEquals(shown(entry(0)) + " / 100.0%", aProgress);
		for (File aFile : aFiles) {
			assertTrue(frame.getTitle().contains(aFile.getPath()));
		}
	}

	@Test
	public void stackTraceLinesBecomeTheThrowableShownInTheDetails() throws Exception {
		LoggingEntry aEntry = entry(1);
		// The exception line and the tab-indented "at" line follow entry 1 and come before entry
		// 2. Only two rows are expected, so both lines belong to entry 1.
		String aText = new PatternLayout(LAYOUT).format(aEntry) + "java.lang.IllegalStateException: boom\n"
				+ "\tat a.b.C.run(C.java:12)\n" + new PatternLayout(LAYOUT).format(entry(2));
		choose("Load ...", write("trace.log", aText));
		waitUntil(() -> rows().size() == 2);
		String aDetails = onEdt(() -> {
			// Selecting row 0 fills the details pane with that entry, which must hold the
			// exception and its frame.
			logFrame().getLogTable().setRowSelectionInterval(0, 0);
			return find(logFrame(), JEditorPane.class).get(0).getText();
		});
		assertTrue(rows().get(0), rows().get(0).endsWith("|message 1"));
		assertTrue(aDetails, aDetails.contains("java.lang.IllegalStateException: boom"));
		assertTrue(aDetails, aDetails.contains("a.b.C.run(C.java:12)"));
	}

	@Test
	public void headerLineIsSkippedAndOnlyPlainLinesFallToTheCatchAllParser() throws Exception {
		// The file is one line without a timestamp followed by two timestamped lines. Three rows
		// are expected, and the last one is split into thread, level, logger and message.
		choose("Load ...", write("header.log", "Log of the nightly run, started by cron\n"
				+ "2024-05-01 10:00:00,250 [main] INFO  com.acme.App - first entry\n"
				+ "2024-05-01 10:00:01,500 [worker-1] WARN  com.acme.db.Pool - second entry\n"));
		waitUntil(() -> rows().size() == 3);
		assertTrue(rows().get(2), rows().get(2).endsWith("|worker-1|WARN|com.acme.db.Pool|second entry"));
		click("Clear");
		waitUntil(() -> rows().isEmpty() && idle());
		// A file with no timestamped lines gives one row per line, with the whole line as the
		// message.
		choose("Load ...", write("plain.txt", "just a line\nanother line\n"));
		waitUntil(() -> messages().equals(Arrays.asList("just a line", "another line")));
	}

	@Test
	public void entriesAfterAnEmptyEntryOfAZipAreRead() throws Exception {
		String aFirst = new PatternLayout(LAYOUT).format(entry(1));
		// the first part fills the reader's 8 KB exactly, so the empty part is met at the start of a read
		aFirst = aFirst.replace("message 1", "message 1" + " ".repeat(8192 - aFirst.length()));
		File aZip = new File(folder.getRoot(), "parts.zip");
		try (ZipOutputStream aOut = new ZipOutputStream(new FileOutputStream(aZip))) {
			for (String aPart : new String[] { aFirst, "", new PatternLayout(LAYOUT).format(entry(2)) }) {
				// Parts are named by length, giving "part8192", "part0" and one for entry 2's
				// length, so every zip entry name is different.
				aOut.putNextEntry(new ZipEntry("part" + aPart.length()));
				aOut.write(aPart.getBytes(StandardCharsets.UTF_8));
			}
		}
		choose("Load ...", aZip);
		waitUntil(() -> messages().equals(Arrays.asList("message 1", "message 2")));
	}

	@Test
	public void unreadableFileShowsAnErrorAndLoadingGoesOn() throws Exception {
		File aEmpty = write("empty.log", "");
		choose("Load ...", aEmpty, write("good.log", new PatternLayout(LAYOUT).format(entry(1))));
		JOptionPane aPane = awaitShown(JOptionPane.class);
		String aMessage = onEdt(() -> {
			// Setting the value answers the error dialog, which lets loading go on to good.log.
			aPane.setValue(JOptionPane.OK_OPTION);
			return aPane.getMessage().toString();
		});
		assertEquals("Could not read/parse File \"" + aEmpty.getPath() + "\".", aMessage);
		waitUntil(() -> rows().size() == 1);
	}

	@Test
	public void recentFilesAreOfferedForLoadAndFollow() throws Exception {
		File aFile = write("recent.log", new PatternLayout(LAYOUT).format(entry(1)));
		choose("Load ...", aFile);
		waitUntil(() -> rows().size() == 1);
		click("Clear");
		waitUntil(() -> rows().isEmpty() && idle());
		// The button text "Load & Follow " ends with a space and must match exactly.
		select("Load & Follow recent files ...", "Load & Follow ", aFile);
		waitUntil(() -> rows().size() == 1);
		append(aFile, entry(2));
		waitUntil(() -> rows().size() == 2);
		// The settings file is read as ISO-8859-1, the encoding of Java properties files, and must
		// name the loaded file.
		String aSettings = new String(Files.readAllBytes(new File("lumberjack4logs.properties").toPath()),
				StandardCharsets.ISO_8859_1);
		assertTrue(aSettings.contains(aFile.getName()));
	}

	@Test
	public void followMoreAndStopReadAppendedAndRestartedFiles() throws Exception {
		File aFile = write("follow.log", new PatternLayout(LAYOUT).format(entry(1)));
		choose("Load & Follow ...", aFile);
		waitUntil(() -> rows().size() == 1);
		append(aFile, entry(2));
		waitUntil(() -> rows().size() == 2);
		click("Stop");
		waitUntil(() -> idle());
		append(aFile, entry(3));
		// After Stop, an appended entry must not show even a second later. Only More then reads
		// it.
		Thread.sleep(1000);
		assertEquals(2, rows().size());
		click("More");
		waitUntil(() -> rows().size() == 3 && idle());
		click("Follow");
		waitUntil(() -> menu("Stop").isEnabled());
		// cut to less than half: read again from the start
		write("follow.log", new PatternLayout(LAYOUT).format(entry(9)));
		waitUntil(() -> rows().size() == 4 && rows().get(3).endsWith("|message 9"));
	}

	@Test
	public void untickedFileIsNoLongerFollowed() throws Exception {
		File aFirst = write("first.log", new PatternLayout(LAYOUT).format(entry(1)));
		File aSecond = write("second.log", new PatternLayout(LAYOUT).format(entry(2)));
		choose("Load & Follow ...", aFirst, aSecond);
		waitUntil(() -> rows().size() == 2);
		click("Stop");
		waitUntil(() -> idle());
		// Only the first file stays ticked before Follow. Its new entry 3 shows, while entry 4 in
		// the second file must not show, even after waiting a second.
		select("Select files to follow ...", "Ok", aFirst);
		click("Follow");
		append(aFirst, entry(3));
		append(aSecond, entry(4));
		waitUntil(() -> rows().size() == 3);
		Thread.sleep(1000);
		assertEquals(Arrays.asList("message 1", "message 2", "message 3"), messages());
	}

	@Test
	public void unloadAndClearRemoveEntriesTreeAndReaders() throws Exception {
		File aFirst = write("first.log", new PatternLayout(LAYOUT).format(entry(1)));
		File aSecond = write("second.log", new PatternLayout(LAYOUT).format(entry(2)));
		choose("Load ...", aFirst, aSecond);
		waitUntil(() -> rows().size() == 2);
		select("Unload files ...", "Unload", aFirst);
		waitUntil(() -> messages().equals(Arrays.asList("message 2")));
		// Unload drops the first file's entries but both readers stay, while Unload & Forget also
		// drops the second file's reader.
		assertEquals(2, LogFileReader.getInstance().getReaderFiles().size());
		select("Unload & Forget files ...", "Unload & Forget ", aSecond);
		waitUntil(() -> rows().isEmpty());
		assertEquals(Arrays.asList(aFirst.getAbsolutePath()), LogFileReader.getInstance().getReaderFiles());

		// click returns once the menu event has run, so the tree and readers are checked right
		// away without polling.
		click("Clear");
		assertTrue(frame.getLoggerTreeModel().getChildCount(frame.getLoggerTreeModel().getRoot()) > 0);
		click("Clear incl. Tree");
		assertEquals(0, frame.getLoggerTreeModel().getChildCount(frame.getLoggerTreeModel().getRoot()));
		assertEquals(1, LogFileReader.getInstance().getReaderFiles().size());
		click("Clear incl. Tree & Forget");
		assertTrue(LogFileReader.getInstance().getReaderFiles().isEmpty());
	}

	@Test
	public void digitsBelowMillisecondsAreShownUntilReset() throws Exception {
		// The text timestamp ",123456" carries microseconds, and the XML picos attribute carries
		// finer digits. These show as six extra digits, "456000" and "456789", until the
		// resolution is reset.
		File aText = write("fine.log", new PatternLayout(LAYOUT).format(entry(1)).replace(",123 |||", ",123456 |||"));
		File aXml = write("fine.xml", xml(entry(2)).replace("timestamp=", "picos=\"456789000\" timestamp="));
		String aFirst = shown(entry(1));
		String aSecond = shown(entry(2));
		choose("Load ...", aText, aXml);
		waitUntil(() -> rows().size() == 2);
		assertEquals(aFirst + "456000", rows().get(0).split("\\|")[0]);
		assertEquals(aSecond + "456789", rows().get(1).split("\\|")[0]);
		click("Reset displayed time resolution");
		assertEquals(aFirst, rows().get(0).split("\\|")[0]);
	}

	private static LoggingEntry entry(int argIndex) {
		// Every entry is a WARN with logger "logger.L" plus the index, thread "thread" plus the
		// index, message "message " plus the index, and the same location.
		return LogEntryCreator.createLogEntry(new TimeStamp(T0 + 1000 * argIndex, 0), "WARN", "logger.L" + argIndex,
				"thread" + argIndex, null, "message " + argIndex, null, new String[] { "F.java", "a.F", "run", "7" });
	}

	private static String shown(LoggingEntry argEntry) {
		return new DisplayedTimeStampFormat().format(argEntry.getExtendedTimeStamp());
	}

	private static String xml(LoggingEntry argEntry) {
		return new XMLLayout().format(argEntry.asLoggingEvent());
	}

	private static byte[] bin(LoggingEntry argEntry) throws Exception {
		ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
		// Writes the log4j event with Java serialization, as a binary log file holds it.
		try (ObjectOutputStream aOut = new ObjectOutputStream(aBytes)) {
			aOut.writeObject(argEntry.asLoggingEvent());
		}
		return aBytes.toByteArray();
	}

	private File write(String argName, Object argContent) throws Exception {
		File aFile = new File(folder.getRoot(), argName);
		// A byte array is written as it is; any other content is written as UTF-8 text.
		byte[] aBytes = argContent instanceof byte[] ? (byte[]) argContent
				: argContent.toString().getBytes(StandardCharsets.UTF_8);
		try (OutputStream aFileOut = new FileOutputStream(aFile)) {
			OutputStream aOut = aFileOut;
			// The suffix picks the packing. A zip holds one entry named after the file without
			// ".zip", for example "events.bin" for "events.bin.zip". Writing an existing name
			// replaces its content.
			if (argName.endsWith(".gz")) {
				aOut = new GZIPOutputStream(aFileOut);
			} else if (argName.endsWith(".zip")) {
				aOut = new ZipOutputStream(aFileOut);
				((ZipOutputStream) aOut).putNextEntry(new ZipEntry(argName.replace(".zip", "")));
			}
			aOut.write(aBytes);
			// Closing the outer stream writes the gzip or zip trailer before the file stream is
			// closed by the try block.
			aOut.close();
		}
		return aFile;
	}

	private static void append(File argFile, LoggingEntry argEntry) throws Exception {
		// Adds one formatted event at the end of the file, as a running program would.
		Files.write(argFile.toPath(), new PatternLayout(LAYOUT).format(argEntry).getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
	}

	private static Object field(Class<?> argClass, String argName) throws Exception {
		Field aField = argClass.getDeclaredField(argName);
		aField.setAccessible(true);
		return aField.get(null);
	}

	private static LogFrame logFrame() {
		return (LogFrame) frame.getDesktopPane().getSelectedFrame();
	}

	/** The rows as shown: "time|thread|level|logger|message". */
	private static List<String> rows() throws Exception {
		// Column 0 is left out. Each row reads time, thread, level, logger and message from
		// columns 1 to 5.
		return onEdt(() -> {
			TableModel aModel = logFrame().getLogTable().getModel();
			List<String> aRows = new ArrayList<String>();
			for (int r = 0; r < aModel.getRowCount(); r++) {
				aRows.add(aModel.getValueAt(r, 1) + "|" + aModel.getValueAt(r, 2) + "|" + aModel.getValueAt(r, 3) + "|"
						+ aModel.getValueAt(r, 4) + "|" + aModel.getValueAt(r, 5));
			}
			return aRows;
		});
	}

	private static List<String> messages() throws Exception {
		List<String> aMessages = new ArrayList<String>();
		for (String aRow : rows()) {
			// Keeps the text after the last bar, so a message that holds a bar would keep only its
			// last piece.
			aMessages.add(aRow.substring(aRow.lastIndexOf('|') + 1));
		}
		return aMessages;
	}

	private static JMenuItem menu(String argText) throws Exception {
		return onEdt(() -> {
			// Walks the menus breadth-first: each menu's items are added to the list being walked,
			// and the index loop picks them up as it grows. This way items in submenus are found
			// too.
			List<JMenuItem> aItems = new ArrayList<JMenuItem>();
			for (Component aMenu : frame.getJMenuBar().getComponents()) {
				if (aMenu instanceof JMenu) {
					aItems.add((JMenu) aMenu);
				}
			}
			for (int i = 0; i < aItems.size(); i++) {
				if (argText.equals(aItems.get(i).getText())) {
					return aItems.get(i);
				}
				if (aItems.get(i) instanceof JMenu) {
					for (Component aChild : ((JMenu) aItems.get(i)).getMenuComponents()) {
						if (aChild instanceof JMenuItem) {
							aItems.add((JMenuItem) aChild);
						}
					}
				}
			}
			// Thrown inside the task, so onEdt reports it wrapped in an ExecutionException.
			throw new AssertionError("no menu item " + argText);
		});
	}

	/** Clicks the menu item; a dialog it opens is left to the caller. */
	private static void click(String argText) throws Exception {
		JMenuItem aItem = menu(argText);
		SwingUtilities.invokeLater(() -> aItem.doClick());
		// Waits until the queued click has run. When the click opens a modal dialog, the dialog's
		// own event loop runs this empty task, so the call still returns.
		onEdt(() -> null);
	}

	private static void choose(String argMenu, File... argFiles) throws Exception {
		click(argMenu);
		JFileChooser aChooser = awaitShown(JFileChooser.class);
		onEdt(() -> {
			aChooser.setSelectedFiles(argFiles);
			// Selecting the files and approving works like pressing the chooser's approve button.
			aChooser.approveSelection();
			return null;
		});
	}

	/** Ticks exactly the given files in the file selection dialog of the menu item, then presses the button. */
	private static void select(String argMenu, String argButton, File... argFiles) throws Exception {
		click(argMenu);
		FileSelectionDialog aDialog = awaitShown(FileSelectionDialog.class);
		onEdt(() -> {
			for (JCheckBox aBox : find(aDialog, JCheckBox.class)) {
				boolean aTick = false;
				for (File aFile : argFiles) {
					// A box is ticked when its text ends with a space and one given absolute path;
					// every other box is unticked.
					aTick = aTick || aBox.getText().endsWith(" " + aFile.getAbsolutePath());
				}
				aBox.setSelected(aTick);
			}
			// Every button whose text matches is pressed.
			for (JButton aButton : find(aDialog, JButton.class)) {
				if (argButton.equals(aButton.getText())) {
					aButton.doClick();
				}
			}
			return null;
		});
	}

	private static <T extends Component> T awaitShown(Class<T> argType) throws Exception {
		// Tries up to 200 times, 100 ms apart. Only showing dialogs are searched, and the first
		// match found is returned.
		for (int i = 0; i < 200; i++) {
			T aFound = onEdt(() -> {
				for (Window aWindow : Window.getWindows()) {
					if (aWindow instanceof JDialog && aWindow.isShowing() && !find(aWindow, argType).isEmpty()) {
						return find(aWindow, argType).get(0);
					}
				}
				return null;
			});
			if (aFound != null) {
				return aFound;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with " + argType.getSimpleName());
	}

	/**
	 * Depth-first and including the root itself, unlike the other test's find; all matches are
	 * returned in component order.
	 */
	private static <T> List<T> find(Component argRoot, Class<T> argType) {
		List<T> aFound = new ArrayList<T>();
		if (argType.isInstance(argRoot)) {
			aFound.add(argType.cast(argRoot));
		}
		if (argRoot instanceof Container) {
			for (Component aChild : ((Container) argRoot).getComponents()) {
				aFound.addAll(find(aChild, argType));
			}
		}
		return aFound;
	}

	/** No load or stop runner of the main window is alive, so its menus take the next command. */
	private static boolean idle() {
		// Looks for live threads whose class name is MainFrame's nested LoadRunner or StopRunner.
		return Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().matches(".*MainFrame\\$(Load|Stop)Runner"));
	}

	private static void waitUntil(Callable<Boolean> argCondition) throws Exception {
		// Checks up to 200 times, 100 ms apart, which is about twenty seconds. The condition runs
		// on the test thread; helpers such as rows() move to the event dispatch thread themselves.
		for (int i = 0; i < 200; i++) {
			if (argCondition.call()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("condition not met in time");
	}

	private static <T> T onEdt(Callable<T> argCall) throws Exception {
		// A FutureTask keeps the callable's result. get passes on any exception the call threw,
		// wrapped in an ExecutionException.
		FutureTask<T> aTask = new FutureTask<T>(argCall);
		SwingUtilities.invokeAndWait(aTask);
		return aTask.get();
	}
}
