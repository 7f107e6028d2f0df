/*
 * Saves the LoggingStore entries that match a filter to one file on a thread of its own. run picks
 * the format from the lowercased file name suffix: .xml and .html use a log4j layout, .txt asks
 * the user for a pattern layout, and any other name gets serialized objects. Both write paths walk
 * all stored entries, write only the matching ones and advance a progress monitor for every entry.
 */
package net.calvevan.lumberjack4logs.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.filter.AlwaysTrueFilter;
import net.calvevan.lumberjack4logs.filter.LoggingFilter;
import net.calvevan.lumberjack4logs.loggingstore.LoggingStore;
import net.calvevan.lumberjack4logs.preferences.TimeResolutionHelper;
import net.calvevan.lumberjack4logs2.config.ConfigHelper;

import org.apache.log4j.Layout;
import org.apache.log4j.Logger;

/**
 * Thread that writes the matching logging entries to a file; the format is chosen by the file extension.
 */
public class LogFileWriter extends Thread {
	private static final Logger LOGGER = Logger.getLogger(LogFileWriter.class);

	/**
	 * Sentinel choice in the pattern dialog that leads to a free text prompt.
	 */
	private static final String TEXT_LAYOUT_OTHER = "other ...";
	/**
	 * log4j conversion patterns offered in the dialog, the first one preselected; an Object array
	 * because showInputDialog takes its choices as one.
	 */
	private static final Object[] TEXT_LAYOUTS = new Object[] { "%d{yyyy-MM-dd HH:mm:ss,SSS} ||| %t ||| %-5p ||| %c ||| %x ||| %m%n",
			"%d{yyyy-MM-dd HH:mm:ss,SSS} ||| %t ||| %-5p ||| %c ||| %C.%M(%F:%L) ||| %x ||| %m%n", "%d{ISO8601}; [%t]; %-5p; %c; [%x]; %m%n",
			"[%d]; %x; [%t]; %-5p; %c; - %m%n", "%d{ISO8601} [%10.10t] %-5p [%60.60c] %x - %m%n", "%d{ISO8601} [%10.10t] %-5p [%60.60c] - %m%n",
			"%d [%t] %-5p %c - %m%n", "%d %-5p %c - %m%n", "%m%n" };

	private final File file;
	private final LoggingFilter filter;

	public LogFileWriter(File argFile, LoggingFilter argFilter) {
		super();

		file = argFile;
		// A null filter is replaced so every entry is written.
		filter = argFilter != null ? argFilter : new AlwaysTrueFilter();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		if (file != null) {
			if (file.getName().toLowerCase(Locale.getDefault()).endsWith(".xml")) {
				writeWithLayout(new ExtendedXMLLayout());
			} else if (file.getName().toLowerCase(Locale.getDefault()).endsWith(".txt")) {
				List<Object> aValues = new ArrayList<Object>();
				aValues.addAll(Arrays.asList(TEXT_LAYOUTS));
				aValues.add(ConfigHelper.getCustomCopyLayout());
				aValues.add(TEXT_LAYOUT_OTHER);
				// Offers the fixed patterns, then the configured custom layout, then the sentinel;
				// returns null when the dialog is cancelled.
				String aLayoutPattern = (String) JOptionPane.showInputDialog(null, "Choose a text format pattern", "Format",
						JOptionPane.INFORMATION_MESSAGE, null, aValues.toArray(), TEXT_LAYOUTS[0]);
				if (aLayoutPattern != null && aLayoutPattern.equals(TEXT_LAYOUT_OTHER)) {
					aLayoutPattern = JOptionPane.showInputDialog("Please input a text format pattern");
				}
				// Cancel or an empty pattern reports an error and writes no file.
				if (aLayoutPattern != null && aLayoutPattern.length() > 0) {
					writeWithLayout(new ExtendedPatternLayout(aLayoutPattern));
				} else {
					String message = "No format pattern given for \"" + file.getPath() + "\".";
					LOGGER.error(message);
					JOptionPane.showMessageDialog(null, message, "Error Writing File", JOptionPane.ERROR_MESSAGE);
				}
			} else if (file.getName().toLowerCase(Locale.getDefault()).endsWith(".html")) {
				writeWithLayout(new ExtendedHTMLLayout());
			} else {
				// Every other name, including one with no extension, is written as serialized
				// objects.
				writeBinary();
			}
		} else {
			LOGGER.error("Error in output. File is null.");
			JOptionPane.showMessageDialog(null, "Error in output. File is null.", "Error Writing File", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void writeWithLayout(Layout argLayout) {
		BufferedWriter aWriter = null;
		ProgressMonitor aMonitor = null;
		try {
			// The configured charset encodes the text; the binary path uses none.
			aWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), ConfigHelper.getCharset()));
			Collection<LoggingEntry> aEntries = LoggingStore.getInstance().getLoggingEntries();
			// The maximum is the number of all entries, because every entry advances the count
			// whether it matches or not: 200 stored and 50 matching still ends at 200.
			aMonitor = new ProgressMonitor(null, "Saving to File" + file.getPath(), null, 0, aEntries.size());
			int aCount = 0;

			// activateOptions runs before getHeader and format so the layout's options apply to
			// both.
			argLayout.activateOptions();

			String aHeader = argLayout.getHeader();
			if (aHeader != null) {
				aWriter.write(aHeader);
				aWriter.flush();
			}
			
			for (LoggingEntry aLoggingEntry : aEntries) {
				if (filter.matches(aLoggingEntry)) {
					aWriter.write(argLayout.format(aLoggingEntry));
					// Flushed after every entry, so an IOException leaves everything written so
					// far in the file.
					aWriter.flush();
				}
				aCount++;
				aMonitor.setProgress(aCount);
			}
			
			String aFooter = argLayout.getFooter();
			if (aFooter != null) {
				aWriter.write(aFooter);
				aWriter.flush();
			}
		} catch (IOException e) {
			String message = "Could not write File \"" + file.getPath() + "\".";
			LOGGER.error(message, e);
			JOptionPane.showMessageDialog(null, message, "Error Writing File", JOptionPane.ERROR_MESSAGE);
		} finally {
			try {
				if (aWriter != null) {
					aWriter.close();
				}
				if (aMonitor != null) {
					aMonitor.close();
				}
			} catch (IOException e1) {
				LOGGER.warn("Error while closing output file.", e1);
			}
		}
	}

	/**
	 * Writes the matching entries as serialized objects; plain logging events unless additional time digits are used.
	 */
	private void writeBinary() {
		// Decided once before writing and applied to every entry: whole LoggingEntry objects with
		// extra digits, otherwise their asLoggingEvent form.
		boolean anAdditionalDigitsFlag = TimeResolutionHelper.getNumberOfAdditionalTimeDigits() > 0;
		ObjectOutputStream anOutputStream = null;
		ProgressMonitor aMonitor = null;
		try {
			anOutputStream = new ObjectOutputStream(new FileOutputStream(file));
			Collection<LoggingEntry> aEntries = LoggingStore.getInstance().getLoggingEntries();
			aMonitor = new ProgressMonitor(null, "Saving to File" + file.getPath(), null, 0, aEntries.size());
			int aCount = 0;

			for (LoggingEntry aLoggingEntry : aEntries) {
				if (filter.matches(aLoggingEntry)) {
					if (anAdditionalDigitsFlag) {
						anOutputStream.writeObject(aLoggingEntry);
					} else {
						anOutputStream.writeObject(aLoggingEntry.asLoggingEvent());
					}
					anOutputStream.flush();
				}
				aCount++;
				aMonitor.setProgress(aCount);
			}
		} catch (IOException e) {
			String message = "Could not write File \"" + file.getPath() + "\".";
			LOGGER.error(message, e);
			JOptionPane.showMessageDialog(null, message, "Error Writing File", JOptionPane.ERROR_MESSAGE);
		} finally {
			try {
				if (anOutputStream != null) {
					anOutputStream.close();
				}
				if (aMonitor != null) {
					aMonitor.close();
				}
			} catch (IOException e1) {
				LOGGER.warn("Error while closing output file.", e1);
			}
		}
	}
}
