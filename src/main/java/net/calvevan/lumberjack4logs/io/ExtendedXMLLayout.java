package net.calvevan.lumberjack4logs.io;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;

import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.xml.XMLLayout;

/**
 * XMLLayout whose event element also carries the picoseconds of a logging entry in the attribute "picos". Like
 * XMLLayout it writes neither header nor footer, so the file holds bare log4j:event elements.
 */
public class ExtendedXMLLayout extends XMLLayout {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.log4j.xml.XMLLayout#format(org.apache.log4j.spi.LoggingEvent)
	 */
	@Override
	public String format(LoggingEvent argEvent) {
		String aText = super.format(argEvent);
		// Attribute values are escaped and hold no quote, so this finds the timestamp attribute itself.
		String aTimeStamp = " timestamp=\"" + argEvent.timeStamp + "\"";
		int anEnd = aText.indexOf(aTimeStamp) + aTimeStamp.length();
		return aText.substring(0, anEnd) + " picos=\"" + ((LoggingEntry) argEvent).getExtendedTimeStamp().picos() + "\""
				+ aText.substring(anEnd);
	}
}
