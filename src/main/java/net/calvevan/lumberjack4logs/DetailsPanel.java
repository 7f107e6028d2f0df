/*
 * Shows the log entry selected in a list as HTML in a read-only editor pane, with filter matches
 * highlighted in red and, when enabled, long context, message and throwable lines wrapped with
 * visible markers. List selection changes and scroll pane resizes both lead to renderEntry, which
 * formats the current entry field. renderEntry gets its wrapped and highlighted text from
 * htmlAble, which in turn gets wrap positions from findSplitIndices. The inner editor pane removes
 * the wrap markers and the inserted indentation from selections, so copying and the two context
 * menus see the original text. The context menus copy text or push selected text or entry fields
 * into the filter's current filter set.
 */
package net.calvevan.lumberjack4logs;

import java.awt.BorderLayout;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.filter.SimpleFilter;
import net.calvevan.lumberjack4logs.loggingstore.FilteredLoggingStore;
import net.calvevan.lumberjack4logs.time.DisplayedTimeStampFormat;
import net.calvevan.lumberjack4logs2.config.ConfigHelper;

import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;

/**
 * valueChanged casts the event source to ListSelectionModel, so this panel must be added as a
 * listener on a selection model, not on a list.
 */
public class DetailsPanel extends JPanel implements ListSelectionListener,
		ComponentListener {
	private static final long serialVersionUID = -5108363170951796596L;

	/**
	 * Opens an inserted line wrap. DetailsEditorPane.getSelectedText drops everything from this
	 * character up to the next END marker.
	 */
	private static final int BEGIN_OF_LINE_WRAP_CODEPOINT = 0x21b4;
	/**
	 * Closes an inserted line wrap. htmlAble writes it twice after the repeated indentation, and
	 * getSelectedText drops both copies.
	 */
	private static final int END_OF_LINE_WRAP_CODEPOINT = 0x2026;

	private static final String CONTENT_TYPE = "text/html";
	private static final String NOTHING_SELECTED_TEXT = "Nothing selected";

	/**
	 * Placeholders 0 to 7 must match the order of the arguments array built in renderEntry. The
	 * HTML tags here are the only markup in the output apart from the highlight tags and wrap
	 * breaks that htmlAble adds to its escaped values.
	 */
	private static final MessageFormat formatter = new MessageFormat(
	// @formatter:off
			"<b>Time:</b> <code>{0}</code>&nbsp;&nbsp;<b>Thread:</b> <code>{1}</code>&nbsp;&nbsp;<b>Level:</b> <code>{2}</code><br />"
					+ "<b>Logger:</b> <code>{3}</code><br />"
					+ "<b>Location:</b> <code>{4}</code><br />"
					+ "<b>Context:</b> <pre><code>{5}</code></pre>" +
					"<b>Message:</b> <pre><code>{6}</code></pre>" +
					"<b>Throwable:</b> <pre><code>{7}</code></pre>"
	// @formatter:on
			);
	/**
	 * Used both to display the timestamp and to fill the time filters, so filter values look the
	 * same as the displayed time.
	 */
	private final DisplayedTimeStampFormat dateFormatter = new DisplayedTimeStampFormat();

	private final FilteredLoggingStore store;
	private final SimpleFilter filter;

	private JScrollPane scrollPane;
	private JEditorPane detailsPane;
	/**
	 * The entry currently shown, or null when nothing is selected. renderEntry, copy and the popup
	 * actions all read it.
	 */
	private LoggingEntry entry;
	/**
	 * The width computed during the last wrap pass. componentResized compares it against the
	 * current width to decide whether to re-render.
	 */
	private int widthInChars;
	private boolean wordWrapEnabled = false;

	public DetailsPanel(FilteredLoggingStore store, SimpleFilter filter) {
		this.store = store;
		this.filter = filter;

		initComponents();
	}

	private void initComponents() {
		scrollPane = new JScrollPane();
		detailsPane = new DetailsEditorPane();

		setLayout(new BorderLayout());

		detailsPane.setEditable(false);
		detailsPane.setContentType(CONTENT_TYPE);

		scrollPane.setViewportView(detailsPane);
		add(scrollPane, BorderLayout.CENTER);

		scrollPane.addComponentListener(this);

		// Takes the initial wrap setting from the configuration. setWordWrapEnabled changes it
		// later.
		wordWrapEnabled = ConfigHelper.isWordwrap();

		createPopupMenu();
	}

	private void createPopupMenu() {
		JMenuItem item;

		// Shown when text is selected. Its actions push the selection, without wrap markers, into
		// individual filter fields.
		final JPopupMenu selectionMenu = new JPopupMenu();

		item = new JMenuItem("Copy");
		item.setAccelerator(KeyStroke.getKeyStroke("ctrl C"));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				detailsPane.copy();
			}
		});
		selectionMenu.add(item);
		selectionMenu.add(new JSeparator());
		// getSelectedText is the overridden version, so inserted wrap markers and repeated
		// indentation never reach the filter.
		item = new JMenuItem("Selection → logger filter");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filter.getCurrentFilterSet().setLogger(
						detailsPane.getSelectedText());
			}
		});
		selectionMenu.add(item);
		selectionMenu.add(new JSeparator());
		item = new JMenuItem("Selection → context filter");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filter.getCurrentFilterSet().setContext(
						detailsPane.getSelectedText());
			}
		});
		selectionMenu.add(item);
		selectionMenu.add(new JSeparator());
		item = new JMenuItem("Selection → 1st message filter");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filter.getCurrentFilterSet().setMessage1(
						detailsPane.getSelectedText());
			}
		});
		selectionMenu.add(item);
		item = new JMenuItem("Selection → 2nd message filter");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filter.getCurrentFilterSet().setMessage2(
						detailsPane.getSelectedText());
			}
		});
		selectionMenu.add(item);
		item = new JMenuItem("Selection → 3rd message filter");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filter.getCurrentFilterSet().setMessage3(
						detailsPane.getSelectedText());
			}
		});
		selectionMenu.add(item);
		selectionMenu.add(new JSeparator());
		item = new JMenuItem("Selection → location filter");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filter.getCurrentFilterSet().setLocation(
						detailsPane.getSelectedText());
			}
		});
		selectionMenu.add(item);
		selectionMenu.add(new JSeparator());
		item = new JMenuItem("Quit");
		selectionMenu.add(item);

		// Shown only when no text is selected and an entry exists, so its actions can use entry
		// without a null check.
		final JPopupMenu filterMenu = new JPopupMenu();
		item = new JMenuItem("Copy (customized)");
		item.setAccelerator(KeyStroke.getKeyStroke("ctrl C"));
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				detailsPane.copy();
			}
		});
		filterMenu.add(item);
		filterMenu.add(new JSeparator());
		item = new JMenuItem("Level → filter");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filter.getCurrentFilterSet()
						.setLevel(entry.getLevel());
			}
		});
		filterMenu.add(item);
		filterMenu.add(new JSeparator());
		item = new JMenuItem("Thread → filter");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filter.getCurrentFilterSet().setThread(
						entry.getThreadName());
			}
		});
		filterMenu.add(item);
		filterMenu.add(new JSeparator());
		item = new JMenuItem("Logger → filter");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filter.getCurrentFilterSet().setLogger(
						entry.getLoggerName());
			}
		});
		filterMenu.add(item);
		filterMenu.add(new JSeparator());
		item = new JMenuItem("Context → filter");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filter.getCurrentFilterSet().setContext(entry.getNDC());
			}
		});
		filterMenu.add(item);
		filterMenu.add(new JSeparator());
		item = new JMenuItem("Message → 1st filter");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filter.getCurrentFilterSet().setMessage1(
						entry.getRenderedMessage());
			}
		});
		filterMenu.add(item);
		item = new JMenuItem("Message → 2nd filter");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filter.getCurrentFilterSet().setMessage2(
						entry.getRenderedMessage());
			}
		});
		filterMenu.add(item);
		item = new JMenuItem("Message → 3rd filter");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filter.getCurrentFilterSet().setMessage3(
						entry.getRenderedMessage());
			}
		});
		filterMenu.add(item);
		filterMenu.add(new JSeparator());
		item = new JMenuItem("Time → from filter");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Formats the timestamp with the same formatter as the display, so the filter
				// receives exactly the shown time text.
				filter.getCurrentFilterSet().setTimeFrom(
						dateFormatter.format(entry.getExtendedTimeStamp()));
			}
		});
		filterMenu.add(item);
		item = new JMenuItem("Time → to filter");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filter.getCurrentFilterSet().setTimeTo(
						dateFormatter.format(entry.getExtendedTimeStamp()));
			}
		});
		filterMenu.add(item);
		filterMenu.add(new JSeparator());
		item = new JMenuItem("Location → filter");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				filter.getCurrentFilterSet().setLocation(
						entry.getLocationInformation().fullInfo);
			}
		});
		filterMenu.add(item);
		filterMenu.add(new JSeparator());
		item = new JMenuItem("Quit");
		filterMenu.add(item);

		detailsPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}

			// Both press and release are checked because the platform decides which of the two
			// events is the popup trigger.
			private void maybeShowPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					// With no entry there is nothing to copy or filter by, so neither menu opens.
					if (entry == null) {
						return;
					}
					String selectedText = detailsPane.getSelectedText();
					if ((selectedText != null) && !selectedText.isEmpty()) {
						selectionMenu.show(e.getComponent(), e.getX(), e.getY());
					} else {
						filterMenu.show(e.getComponent(), e.getX(), e.getY());
					}
				}
			}
		});
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Events sent while the selection is still changing are skipped, so only the final
		// selection is rendered.
		if (e.getValueIsAdjusting()) {
			return;
		}
		ListSelectionModel m = (ListSelectionModel) e.getSource();
		if (m.isSelectionEmpty()) {
			entry = null;
		} else {
			// When several rows are selected, the lowest index is shown. That index is looked up
			// directly in the store.
			entry = store.getLoggingEntry(m.getMinSelectionIndex());
		}
		renderEntry();
	}

	public void setWordWrapEnabled(boolean wordWrapEnabled) {
		// Re-renders only on a real change, because rendering rebuilds the whole HTML document.
		if (this.wordWrapEnabled != wordWrapEnabled) {
			this.wordWrapEnabled = wordWrapEnabled;
			renderEntry();
		}
	}

	/**
	 * Rebuilds the pane text from entry, using the filter's match indices for each highlighted
	 * field.
	 */
	private void renderEntry() {
		if (entry != null) {
			String loggerName = entry.getLoggerName();
			String ndc = entry.getNDC();
			String fullInfo = entry.getLocationInformation().fullInfo;
			String renderedMessage = entry.getRenderedMessage();
			String throwableStrRep = getThrowableStrRep(entry);
			// Logger and location are highlighted but never wrapped. Context, message and
			// throwable are both highlighted and wrappable. Time and level go into the template
			// unescaped.
			Object[] arguments = {
					dateFormatter.format(entry.getExtendedTimeStamp()),
					htmlAble(entry.getThreadName()),
					entry.getLevel(),
					htmlAble(loggerName,
							filter.getLoggerMatchIndices(loggerName), false),
					entry.getLocationInformation() == null ? "" : htmlAble(
							fullInfo, filter.getLocationMatchIndices(fullInfo),
							false),
					htmlAble(ndc, filter.getContextMatchIndices(ndc), true),
					htmlAble(renderedMessage,
							filter.getMessageMatchIndices(renderedMessage),
							true),
					htmlAble(throwableStrRep,
							filter.getTraceMatchIndices(throwableStrRep), true) };
			detailsPane.setText(formatter.format(arguments));
			// Moves the caret to the start so that a new entry is shown from the top rather than
			// at the old scroll position.
			detailsPane.setCaretPosition(0);
		} else {
			// Sets plain text even though the content type is HTML. It renders as-is because it
			// contains no markup characters.
			detailsPane.setText(NOTHING_SELECTED_TEXT);
		}
	}

	/**
	 * Escapes only, with no highlights and no wrapping.
	 */
	private String htmlAble(final String s) {
		return htmlAble(s, new ArrayList<Integer>(), false);
	}

	/**
	 * Escapes the text for HTML, highlights the given match ranges (pairs of
	 * start/end indices) and, if enabled, inserts visible line wraps.
	 */
	private String htmlAble(final String s, final List<Integer> matchIndices,
			final boolean wrappable) {
		if (s == null) {
			return "";
		}
		// Wrap positions are computed only for wrappable fields while wrapping is on. Otherwise
		// the list is empty and curSplitIdx stays -1, so it never matches an index.
		final List<Integer> splitIndices = (wordWrapEnabled && wrappable) ? findSplitIndices(s)
				: new ArrayList<Integer>();
		final Iterator<Integer> splitItr = splitIndices.iterator();
		int curSplitIdx = splitItr.hasNext() ? splitItr.next() : -1;
		final Iterator<Integer> matchItr = matchIndices.iterator();
		// Match indices come as start/end pairs. For "abcdefg" with [2, 5], the open tag goes
		// before 'c' and the close tag before 'f', so "cde" is highlighted.
		int curMatchStart = matchItr.hasNext() ? matchItr.next() : -1;
		int curMatchEnd = matchItr.hasNext() ? matchItr.next() : -1;
		// These track the indentation of the current line, from lastLineBreak through
		// lastWhitespace. For a line starting with two spaces at index 0, lastWhitespace goes from
		// -1 to 1, so indices 0 and 1 are repeated after a wrap.
		boolean atLeadingWhitespace = true;
		int lastLineBreak = 0;
		int lastWhitespace = -1;
		StringBuffer buf = new StringBuffer(s.length() + 100);
		for (int i = 0, l = s.length(); i < l; ++i) {
			char c = s.charAt(i);
			if (c == '\n') {
				atLeadingWhitespace = true;
				lastLineBreak = i + 1;
				lastWhitespace = i;
			} else if (atLeadingWhitespace && Character.isWhitespace(c)) {
				++lastWhitespace;
			} else {
				atLeadingWhitespace = false;
			}

			// A match end is closed before a wrap or a new match start at the same index, so
			// adjacent highlights produce properly nested tags.
			if (i == curMatchEnd) {
				buf.append("</font></b>");
				curMatchEnd = matchItr.hasNext() ? matchItr.next() : -1;
			}
			if (i == curSplitIdx) {
				// A split that falls inside leading whitespace adds no marker. The split index is
				// still consumed.
				if (!atLeadingWhitespace) {
					buf.appendCodePoint(BEGIN_OF_LINE_WRAP_CODEPOINT);
					buf.append("<br />");

					// repeat the indentation of the current line
					for (int j = lastLineBreak; j <= lastWhitespace; ++j) {
						buf.append(s.charAt(j));
					}

					buf.appendCodePoint(END_OF_LINE_WRAP_CODEPOINT);
					buf.appendCodePoint(END_OF_LINE_WRAP_CODEPOINT);
				}
				curSplitIdx = splitItr.hasNext() ? splitItr.next() : -1;
			}
			if (i == curMatchStart) {
				buf.append("<b><font color=\"#ff0000\">");
				curMatchStart = matchItr.hasNext() ? matchItr.next() : -1;
			}
			// Each character is escaped after any tags for its position, so the text itself never
			// adds markup.
			if (c == '<') {
				buf.append("&lt;");
			} else if (c == '>') {
				buf.append("&gt;");
			} else if (c == '&') {
				buf.append("&amp;");
			} else if (c == '\"') {
				buf.append("&quot;");
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * Determines the indices at which lines longer than the visible width get
	 * wrapped, preferring break positions of lower category index.
	 */
	private List<Integer> findSplitIndices(final String s) {
		// Stores the width as a side effect, which componentResized later relies on.
		widthInChars = calculateWidthInChars();
		final List<Integer> splitIndices = new ArrayList<Integer>();
		boolean atLeadingWhitespace = true;
		int indentWidth = 0;
		int minSplitWidth = 0;
		int currentWidth = 0;
		char previousChar = 0;
		char currentChar = 0;
		// Slot k holds the latest break candidate of category k, lower being preferred. from is
		// where scanning resumes and to is the split index. A to of 0 means there is no candidate.
		final int[] from = new int[5];
		final int[] to = new int[5];
		for (int i = 0; i < from.length; ++i) {
			from[i] = 0;
			to[i] = 0;
		}
		for (int i = 0, l = s.length(); i < l; ++i) {
			final char c = s.charAt(i);
			if (c == '\n') {
				atLeadingWhitespace = true;
				indentWidth = 0;
				minSplitWidth = 0;
				currentWidth = 0;
				previousChar = 0;
				currentChar = 0;
				for (int n = 0; n < from.length; ++n) {
					from[n] = 0;
					to[n] = 0;
				}
				continue;
			} else if (atLeadingWhitespace && Character.isWhitespace(c)) {
				// A tab counts as 8 columns. No break is recorded within 20 columns of the indent,
				// so with 4 leading spaces the first candidate can come at width 24.
				indentWidth += (c == '\t') ? 8 : 1;
				minSplitWidth = indentWidth + 20;
				currentWidth = indentWidth;
				continue;
			} else {
				atLeadingWhitespace = false;
			}
			previousChar = currentChar;
			currentChar = c;
			++currentWidth;
			// character pairs that must not be separated
			final boolean unbreakable = ((previousChar == '.'
					|| previousChar == ':' || previousChar == '-') && Character
					.isDigit(currentChar))
					|| (Character.isDigit(previousChar) && (currentChar == '.'
							|| currentChar == ':' || currentChar == '-'))
					|| ((previousChar == '-' || previousChar == '=') && currentChar == '>')
					|| (previousChar == '<' && (currentChar == '-' || currentChar == '='))
					|| (previousChar == '>' && currentChar == '=')
					|| (previousChar == '|' && currentChar == '|')
					|| (previousChar == '&' && currentChar == '&');
			// unbreakable keeps pairs such as "3.14", "12:30", "->", "<=", "||" and "&&" together.
			// Candidates are recorded only past minSplitWidth.
			if (currentWidth >= minSplitWidth && !unbreakable) {
				// Category 0 is punctuation followed by whitespace, where the split comes after
				// the space. Also category 0 is an opening bracket after whitespace, where the
				// split comes before the bracket.
				if (".:-!?;,+*/=<>|&)]}".indexOf(previousChar) >= 0
						&& Character.isWhitespace(currentChar)) {
					from[0] = i;
					to[0] = i + 1;
				} else if ("([{".indexOf(currentChar) >= 0
						&& Character.isWhitespace(previousChar)) {
					from[0] = i;
					to[0] = i;
				} else if (".:-!?;,+*/=<>|&".indexOf(previousChar) >= 0
						|| Character.isWhitespace(previousChar)) {
					// Category 1 covers a split before the current character after an operator or
					// whitespace, before an opening bracket, or after a closing bracket.
					from[1] = i - 1;
					to[1] = i;
				} else if ("([{".indexOf(previousChar) < 0
						&& "([{".indexOf(currentChar) >= 0) {
					from[1] = i;
					to[1] = i;
				} else if (")]}".indexOf(previousChar) >= 0
						&& ")]}".indexOf(currentChar) < 0) {
					from[1] = i;
					to[1] = i;
				} else if (".:-!?;,+*/=<>|&".indexOf(currentChar) >= 0
						|| Character.isWhitespace(currentChar)) {
					// Category 2 splits after an operator, whitespace or underscore in the current
					// position.
					from[2] = i;
					to[2] = i + 1;
				} else if (currentChar == '_') {
					from[2] = i;
					to[2] = i + 1;
				} else if (!Character.isLetterOrDigit(currentChar)) {
					// Category 3 splits after any other non-alphanumeric character.
					from[3] = i;
					to[3] = i + 1;
				} else if (Character.isLowerCase(previousChar)
						&& Character.isUpperCase(currentChar)) {
					// Category 4 splits inside a camel-case word, before the uppercase letter.
					from[4] = i;
					to[4] = i;
				}
			}

			// Once the line reaches the visible width, the nearest candidate wins, with 10 columns
			// of penalty per category.
			if (currentWidth >= widthInChars) {
				int bestHit = -1;
				int bestDistance = widthInChars * 5;

				for (int k = 0; k < 5; ++k) {
					if (to[k] > 0) {
						// For example, at i = 59 with to[0] = 50 and to[1] = 57, the distances are
						// 10 and 60 - 57 + 10 = 13, so category 0 wins.
						final int distance = (i + 1) - to[k] + k * 10;
						if (distance < bestDistance) {
							bestDistance = distance;
							bestHit = k;
						}
					}
				}
				if (bestHit >= 0) {
					// Rewinds the scan so that the loop's ++i continues right after from, and the
					// new line's width is counted from there.
					i = from[bestHit];
					splitIndices.add(to[bestHit]);
				} else {
					// With no candidate, the line is cut hard right after the current character.
					splitIndices.add(i + 1);
				}
				// Continuation lines start 3 columns past the indent, and candidates again need 20
				// more columns beyond that.
				minSplitWidth = indentWidth + 23;
				currentWidth = indentWidth + 3;
				previousChar = currentChar = 0;
				for (int k = 0; k < 5; ++k) {
					from[k] = 0;
					to[k] = 0;
				}
			}
		}
		return splitIndices;
	}

	/**
	 * Joins the throwable lines with a newline after each one. With no throwable, the result is an
	 * empty string, which htmlAble renders as nothing.
	 */
	private static String getThrowableStrRep(final LoggingEntry entry) {
		String[] ts = entry.getThrowableStrRep();
		if (ts == null) {
			return "";
		} else {
			StringBuffer sb = new StringBuffer();
			for (String s : ts) {
				sb.append(s).append("\n");
			}
			return sb.toString();
		}
	}

	private int calculateWidthInChars() {
		// For example, a 700-pixel-wide scroll pane gives 700 * 7 / 50 - 5 = 93 characters, while
		// 200 pixels gives 23, which is raised to the minimum of 40.
		return Math.max(40, scrollPane.getWidth() * 7 / 50 - 5);
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// Re-renders only when the computed width differs from the one used in the last wrap pass.
		if (widthInChars != calculateWidthInChars()) {
			renderEntry();
		}
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	private class DetailsEditorPane extends JEditorPane {
		private static final long serialVersionUID = 5897956122643138323L;

		public DetailsEditorPane() {
			super();
		}

		/**
		 * Returns the selection without the markers and indentation inserted
		 * for line wraps.
		 */
		@Override
		public String getSelectedText() {
			// A null or empty selection is returned unchanged. Callers treat both as "nothing
			// selected".
			String s = super.getSelectedText();
			if ((s == null) || s.isEmpty()) {
				return s;
			} else {
				StringBuilder sb = new StringBuilder(s.length());
				boolean append = true;
				for (int i = 0; i < s.length(); ++i) {
					char c = s.charAt(i);
					// Skipping from BEGIN through END removes the marker itself, the inserted
					// break, the repeated indentation and both END markers.
					if (c == BEGIN_OF_LINE_WRAP_CODEPOINT) {
						append = false;
					} else if (c == END_OF_LINE_WRAP_CODEPOINT) {
						append = true;
					} else if (append) {
						sb.append(c);
					}
				}
				return sb.toString();
			}
		}

		@Override
		public void copy() {
			String selectedText = getSelectedText();
			StringSelection ss;
			// Without a selection the whole entry is copied, formatted with the configured log4j
			// pattern; with no entry shown nothing is copied.
			if (selectedText == null || selectedText.isEmpty()) {
				if (entry == null) {
					return;
				}
				Layout layout = new PatternLayout(
						ConfigHelper.getCustomCopyLayout());
				ss = new StringSelection(layout.format(entry));
			} else {
				ss = new StringSelection(selectedText);
			}
			// The StringSelection also serves as its own clipboard owner.
			getToolkit().getSystemClipboard()
					.setContents(ss, ss);
		}
	}

}
