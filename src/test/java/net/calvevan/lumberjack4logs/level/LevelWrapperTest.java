/*
 * Tests LevelWrapper's level schemas. Choosing a schema in MainFrame's Levels menu stores it in
 * ConfigHelper, and the next init picks it up. A Level class named in a system property overrides
 * the stored schema, unless the class is no Level subclass. LevelWrapper holds static state, so
 * restore clears the property and the stored schema and calls init again. item and levelCombo look
 * up Swing components by walking the component trees.
 */
package net.calvevan.lumberjack4logs.level;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.calvevan.lumberjack4logs.LogFrame;
import net.calvevan.lumberjack4logs.MainFrame;
import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.io.LogEntryCreator;
import net.calvevan.lumberjack4logs.logger.LoggerTreeModel;
import net.calvevan.lumberjack4logs2.config.ConfigHelper;
import net.calvevan.lumberjack4logs2.time.TimeStamp;

import org.apache.log4j.Level;
import org.junit.After;
import org.junit.Test;

public class LevelWrapperTest {

	/** A level class as a user names it with -D. */
	public static class UserLevel extends Level {
		private static final long serialVersionUID = 1L;
		public static final Level HIGH = new UserLevel(90000, "HIGH");
		public static final Level LOW = new UserLevel(100, "LOW");

		private UserLevel(int level, String name) {
			// The third argument is the syslog equivalent passed to log4j's Level.
			super(level, name, 7);
		}

		public static Level toLevel(String name, Level defaultLevel) {
			// Only "H" is mapped here; every other name gets the default, so "low" must be found
			// some other way.
			return "H".equals(name) ? HIGH : defaultLevel;
		}
	}

	@After
	public void restore() {
		System.clearProperty(LevelWrapper.LEVELCLASS_PROP_NAME);
		ConfigHelper.updateLevelSchema(null);
		LevelWrapper.init();
	}

	@Test
	public void levelsMenuStoresTheSchemaForTheNextStart() throws Exception {
		MainFrame frame = new MainFrame();
		assertTrue(item(frame, "log4j (active)").isSelected());
		final boolean[] shown = { false };
		// The timer fires on the event thread while doClick below blocks in a modal dialog. The
		// dialog's own event loop still dispatches timer events, so the timer can dispose the
		// restart message and record that it appeared.
		Timer closer = new Timer(100, e -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					shown[0] = true;
					window.dispose();
				}
			}
		});
		closer.start();
		SwingUtilities.invokeAndWait(() -> item(frame, "java.util.logging").doClick());
		closer.stop();
		frame.dispose();
		assertTrue("restart message", shown[0]);
		assertEquals("java.util.logging", ConfigHelper.getLevelSchema());

		// A second init reads the stored schema, as a restart would.
		LevelWrapper.init(); // the next start
		JComboBox<?> levelCombo = levelCombo(new LogFrame(new LoggerTreeModel()));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < levelCombo.getItemCount(); i++) {
			names.add(levelCombo.getItemAt(i).toString());
		}
		// The combo lists the java.util.logging levels from lowest to highest, and the lowest is
		// selected.
		assertEquals("[FINEST, FINER, FINE, CONFIG, INFO, WARNING, SEVERE]", names.toString());
		assertSame(JavaUtilLoggingLevel.FINEST, levelCombo.getSelectedItem());
		// entries read from files carry them, also through a .bin file
		LoggingEntry entry = LogEntryCreator.createLogEntry(new TimeStamp(), "FINER", "a", "main", null, "m", null);
		assertSame(JavaUtilLoggingLevel.FINER, entry.getLevel());
		// assertSame after the round trip requires deserialization to resolve to the same
		// instance, so identity comparisons of levels keep working.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(entry);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			assertSame(JavaUtilLoggingLevel.FINER, ((LoggingEntry) in.readObject()).getLevel());
		}
	}

	@Test
	public void levelClassPropertyGivesTheOnlyActiveSchema() {
		System.setProperty(LevelWrapper.LEVELCLASS_PROP_NAME, UserLevel.class.getName());
		LevelWrapper.init();
		MainFrame frame = new MainFrame();
		JMenuItem log4j = item(frame, "log4j");
		// With an external class, the log4j item can be neither chosen nor shown as active.
		assertFalse(log4j.isEnabled() || log4j.isSelected());
		assertTrue(item(frame, UserLevel.class.getName() + " (active)").isSelected());
		frame.dispose();
		// The levels are ordered by their int value: LOW (100) comes before HIGH (90000).
		assertArrayEquals(new Level[] { UserLevel.LOW, UserLevel.HIGH }, LevelWrapper.getPossibleLevels());
		assertSame(UserLevel.LOW, LevelWrapper.getLowestLevel());
		// names: the class's own toLevel, then its fields, then log4j's default
		assertSame(UserLevel.HIGH, LevelWrapper.toLevel("H"));
		// UserLevel.toLevel gives the default for "low", so the match comes from the field LOW,
		// found regardless of case.
		assertSame(UserLevel.LOW, LevelWrapper.toLevel("low"));
		// Unknown names and null both fall back to log4j's DEBUG.
		assertSame(Level.DEBUG, LevelWrapper.toLevel("nonsense"));
		assertSame(Level.DEBUG, LevelWrapper.toLevel(null));

		// a class that is no Level subclass leaves the stored schema active
		System.setProperty(LevelWrapper.LEVELCLASS_PROP_NAME, "java.lang.String");
		LevelWrapper.init();
		assertFalse(LevelWrapper.isExternalLevelSchema());
		assertEquals("log4j", LevelWrapper.getActiveLevelSchema());
		// Back on the log4j schema, whose lowest level is TRACE.
		assertSame(Level.TRACE, LevelWrapper.getLowestLevel());
	}

	/**
	 * Finds an item by its exact text in the menu titled "Levels"; an AssertionError fails the
	 * test when no item matches.
	 */
	private static JMenuItem item(MainFrame frame, String text) {
		for (Component menu : frame.getJMenuBar().getComponents()) {
			if (menu instanceof JMenu && "Levels".equals(((JMenu) menu).getText())) {
				for (Component item : ((JMenu) menu).getMenuComponents()) {
					if (text.equals(((JMenuItem) item).getText())) {
						return (JMenuItem) item;
					}
				}
			}
		}
		throw new AssertionError("no Levels item " + text);
	}

	/**
	 * Searches depth first and returns the first combo whose first item is a Level, or null. An
	 * empty combo's getItemAt(0) is null, so it is skipped.
	 */
	private static JComboBox<?> levelCombo(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JComboBox && ((JComboBox<?>) component).getItemAt(0) instanceof Level) {
				return (JComboBox<?>) component;
			}
			JComboBox<?> combo = component instanceof Container ? levelCombo((Container) component) : null;
			if (combo != null) {
				return combo;
			}
		}
		return null;
	}
}
