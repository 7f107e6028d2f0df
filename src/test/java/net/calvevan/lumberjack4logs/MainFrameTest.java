/*
 * Tests the main window: its menus and layout, opening further log frames, help documents and the
 * about dialog, and loading files dropped on the desktop. Helpers run queries on the event
 * dispatch thread with invokeAndWait and poll until a condition holds. Clicks are posted with
 * invokeLater, so a modal dialog they open does not block the test thread. tearDown disposes every
 * window, removes the root logger's appenders, deletes the log file, forgets the file readers and
 * resets the store, so each test starts with no windows and no entries.
 */
package net.calvevan.lumberjack4logs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import net.calvevan.lumberjack4logs.actions.DocumentAction;
import net.calvevan.lumberjack4logs.actions.NewLogFrameAction;
import net.calvevan.lumberjack4logs.io.LogFileReader;
import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;
import net.calvevan.lumberjack4logs2.LumberJack;
import net.calvevan.lumberjack4logs2.config.VersionHelper;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Test;

public class MainFrameTest
{
	private MainFrame mainFrame;

	@After
	public void tearDown() throws Exception
	{
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
		Logger.getRootLogger().removeAllAppenders();
		new File("lumberjack4logs.log").delete();
		LogFileReader.getInstance().forgetReaders();
		LoggingStore.getInstance().reset();
	}

	/** Builds and shows the main frame as LumberJack.main does, and waits for its first log frame. */
	private void start() throws Exception
	{
		// Sets mainFrame before anything waits on it, because waitFor reads the field from the
		// event dispatch thread.
		mainFrame = new MainFrame();
		mainFrame.showAt(0, 0, 1024, 768);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mainFrame.getDesktopPane().getSelectedFrame() != null;
			}
		});
	}

	/**
	 * Polls up to 200 times, 50 ms apart, which is about ten seconds. After that one last check
	 * decides the assertion, so a condition that becomes true at the very end still passes.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 200 && ! onEdt(condition); i++) {
			Thread.sleep(50);
		}
		assertTrue("timed out", onEdt(condition));
	}

	/**
	 * The one-element array carries the result out of the anonymous Runnable, since a local
	 * variable cannot be assigned from it. A checked exception is wrapped in a RuntimeException.
	 * invokeAndWait then reports it as an InvocationTargetException.
	 */
	static <T> T onEdt(final Callable<T> callable) throws Exception
	{
		final Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				try {
					result[0] = callable.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/**
	 * Posts the click instead of waiting for it. A button that opens a modal dialog would
	 * otherwise hold the test thread until the dialog closed.
	 */
	static void click(final AbstractButton button) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				button.doClick();
			}
		});
	}

	/**
	 * Searches children depth-first in component order and returns the first match, or null if
	 * there is none. The parent itself is never tested.
	 */
	static <T extends Component> T find(Container parent, Class<T> type)
	{
		for (Component child : parent.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Only a JDialog or JFrame has its title read here; any other window has a null title and
	 * never matches. When several windows match, the last one in Window.getWindows order is kept.
	 */
	static <T extends Window> T showingWindow(final Class<T> type, final String title) throws Exception
	{
		final Object[] found = new Object[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Window window : Window.getWindows()) {
					String windowTitle = window instanceof JDialog ? ((JDialog) window).getTitle()
						: window instanceof JFrame ? ((JFrame) window).getTitle() : null;
					if (type.isInstance(window) && window.isShowing() && title.equals(windowTitle)) {
						found[0] = window;
					}
				}
				return found[0] != null;
			}
		});
		return type.cast(found[0]);
	}

	private AbstractButton helpItem(String text)
	{
		// Menu index 5 is Help, the sixth of the menus that startShowsMainWindowAndLogs checks in
		// order.
		JMenu help = mainFrame.getJMenuBar().getMenu(5);
		for (Component item : help.getMenuComponents()) {
			if (item instanceof AbstractButton && text.equals(((AbstractButton) item).getText())) {
				return (AbstractButton) item;
			}
		}
		throw new AssertionError("no help item " + text);
	}

	@Test
	public void startShowsMainWindowAndLogs() throws Exception
	{
		File log = new File("lumberjack4logs.log");
		// Log4j is set up before the frame starts, so the startup lines reach lumberjack4logs.log.
		// The assertion below then reads that file.
		LumberJack.initializeLog4j();
		start();
		JMenuBar menuBar = mainFrame.getJMenuBar();
		String[] menus = new String[6];
		for (int i = 0; i < menus.length; i++) {
			menus[i] = menuBar.getMenu(i).getText();
		}
		assertEquals(Arrays.asList("File", "Levels", "Encoding", "Filter", "Options", "Help"), Arrays.asList(menus));
		BorderLayout layout = (BorderLayout) mainFrame.getContentPane().getLayout();
		assertTrue(layout.getLayoutComponent(BorderLayout.NORTH) instanceof JToolBar);
		assertTrue(layout.getLayoutComponent(BorderLayout.SOUTH) instanceof StatusPanel);
		JInternalFrame first = mainFrame.getDesktopPane().getSelectedFrame();
		assertTrue(first instanceof LogFrame);
		assertTrue(first.isMaximum());
		assertEquals(1, mainFrame.getDesktopPane().getAllFrames().length);
		String logText = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertTrue(logText, logText.contains("-Dnet.calvevan.lumberjack4logs.port=none (default)"));
	}

	@Test
	public void newLogFrameButtonOpensFrameOnSharedTree() throws Exception
	{
		start();
		JToolBar toolBar = (JToolBar) ((BorderLayout) mainFrame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH);
		AbstractButton newFrameButton = (AbstractButton) toolBar.getComponent(0);
		assertTrue(newFrameButton.getAction() instanceof NewLogFrameAction);
		final JInternalFrame first = mainFrame.getDesktopPane().getSelectedFrame();
		click(newFrameButton);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mainFrame.getDesktopPane().getAllFrames().length == 2;
			}
		});
		JInternalFrame second = mainFrame.getDesktopPane().getSelectedFrame();
		assertTrue(second instanceof LogFrame);
		assertNotSame(first, second);
		// The second frame is placed at (20, 20) and must lie fully inside the desktop pane.
		assertEquals(new Point(20, 20), second.getLocation());
		assertTrue(new Rectangle(mainFrame.getDesktopPane().getSize()).contains(second.getBounds()));
		// Both frames' trees must use the main frame's single logger tree model.
		assertSame(mainFrame.getLoggerTreeModel(), find(first, JTree.class).getModel());
		assertSame(mainFrame.getLoggerTreeModel(), find(second, JTree.class).getModel());
	}

	@Test
	public void helpMenuShowsDocumentsAndAbout() throws Exception
	{
		start();
		String titlePrefix = "LumberJack4Logs v" + VersionHelper.version();
		String[][] documents = {
			{ "Readme", "lumberjack4logs.properties" },
			{ "News", "2.0.0" },
			{ "Release Notes", "2.0.0" },
			{ "Plugin HowTo", "META-INF/services/net.calvevan.lumberjack4logs.io.PlainTextParser" },
			{ "License", "No licence text" },
		};
		// Each entry pairs a help item's text with a piece of text its document must contain. The
		// window is found by the title prefix plus " - " plus that text.
		for (String[] document : documents) {
			click(helpItem(document[0]));
			final JEditorPane pane = find(showingWindow(JFrame.class, titlePrefix + " - " + document[0]), JEditorPane.class);
			final String expected = document[1];
			// The document text is polled instead of read once, and the pane must not be editable.
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					return pane.getDocument().getText(0, pane.getDocument().getLength()).contains(expected);
				}
			});
			assertFalse(pane.isEditable());
		}
		click(helpItem("About"));
		JDialog about = showingWindow(JDialog.class, titlePrefix);
		assertSame(mainFrame, about.getOwner());
		String message = (String) find(about, JOptionPane.class).getMessage();
		assertTrue(message, message.contains("LumberJack4Logs") && message.contains(VersionHelper.version()));
	}

	@Test
	public void missingDocumentGivesErrorDialog() throws Exception
	{
		// No main frame is started here. The action is used on its own, with an anonymous subclass
		// for the name and document path.
		final DocumentAction action = new DocumentAction("Missing", "missing.html") {
			private static final long serialVersionUID = 1L;
		};
		// Posted with invokeLater because the error dialog is modal and would block a waiting
		// call.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				action.actionPerformed(null);
			}
		});
		JOptionPane pane = find(showingWindow(JDialog.class, "LumberJack4Logs v" + VersionHelper.version() + " - Missing"), JOptionPane.class);
		assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
		assertTrue(((String) pane.getMessage()).contains("missing.html"));
	}

	/**
	 * Drops onto the desktop, as the DnD system would, a file list or, for an exception, a
	 * failing transfer; gives the success passed to dropComplete.
	 */
	private boolean drop(final Object data) throws Exception
	{
		// Offers only the Java file list flavor. When the given data is an IOException,
		// getTransferData throws it instead of returning a list.
		final Transferable transferable = new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}
			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}
			@Override
			public Object getTransferData(DataFlavor flavor) throws IOException {
				if (data instanceof IOException) {
					throw (IOException) data;
				}
				return data;
			}
		};
		final DropTarget dropTarget = mainFrame.getDesktopPane().getDropTarget();
		final Boolean[] completed = new Boolean[1];
		// Overrides the event's transferable and flavor check, and records the success value
		// passed to dropComplete in completed.
		final DropTargetDropEvent event = new DropTargetDropEvent(dropTarget.getDropTargetContext(), new Point(10, 10),
			DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			private static final long serialVersionUID = 1L;
			@Override
			public Transferable getTransferable() {
				return transferable;
			}
			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return transferable.isDataFlavorSupported(flavor);
			}
			@Override
			public void dropComplete(boolean success) {
				completed[0] = success;
			}
		};
		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				dropTarget.drop(event);
				return null;
			}
		});
		// This empty call returns only after events already queued on the dispatch thread have
		// run. Work the drop handler posted has then been handled before completed is read.
		onEdt(new Callable<Void>() {
			@Override
			public Void call() {
				return null;
			}
		});
		return completed[0];
	}

	@Test
	public void droppedFilesLoad() throws Exception
	{
		start();
		File dir = Files.createTempDirectory("lj4l").toFile();
		File logFile = new File(dir, "dropped.log");
		try {
			Files.write(logFile.toPath(), "first line\nsecond line\n".getBytes("UTF-8"));
			// The directory is left out of the load.
			assertTrue(drop(Arrays.asList(dir, logFile)));
			final LogFrame frame = (LogFrame) mainFrame.getDesktopPane().getSelectedFrame();
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return frame.getLoggingStore().getRowCount() == 2;
				}
			});
			// After loading, the main frame's title ends with the dropped file's path.
			assertEquals("LumberJack4Logs v" + VersionHelper.version() + " - " + logFile, mainFrame.getTitle());
		} finally {
			logFile.delete();
			dir.delete();
		}
	}

	@Test
	public void failedOrEmptyDropLoadsNothing() throws Exception
	{
		start();
		String title = mainFrame.getTitle();
		// A failed transfer reports failure. A drop holding only a directory reports success but
		// loads nothing, so the title stays unchanged.
		assertFalse(drop(new IOException("transfer failed")));
		assertTrue(drop(Arrays.asList(new File("."))));
		assertEquals(title, mainFrame.getTitle());
	}
}
