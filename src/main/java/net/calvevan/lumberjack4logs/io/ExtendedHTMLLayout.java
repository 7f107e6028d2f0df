package net.calvevan.lumberjack4logs.io;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.time.DisplayedTimeStampFormat;

import org.apache.log4j.HTMLLayout;
import org.apache.log4j.helpers.Transform;
import org.apache.log4j.spi.LoggingEvent;

/**
 * HTMLLayout whose time column shows the time of a logging entry, as the viewer displays it, instead of the
 * milliseconds since the start of this program.
 */
public class ExtendedHTMLLayout extends HTMLLayout {
	private final DisplayedTimeStampFormat timeStampFormat = new DisplayedTimeStampFormat();

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.log4j.HTMLLayout#format(org.apache.log4j.spi.LoggingEvent)
	 */
	@Override
	public String format(LoggingEvent argEvent) {
		String aText = super.format(argEvent);
		// The first cell of the row is the time cell.
		int aStart = aText.indexOf("<td>") + "<td>".length();
		int anEnd = aText.indexOf("</td>", aStart);
		return aText.substring(0, aStart) + Transform.escapeTags(timeStampFormat.format(((LoggingEntry) argEvent).getExtendedTimeStamp()))
				+ aText.substring(anEnd);
	}
}
