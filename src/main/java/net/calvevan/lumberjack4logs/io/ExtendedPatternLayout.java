package net.calvevan.lumberjack4logs.io;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.calvevan.lumberjack4logs.entry.LoggingEntry;
import net.calvevan.lumberjack4logs.preferences.TimeResolutionHelper;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;

/**
 * PatternLayout whose %d writes, right after the milliseconds, as many further digits of the picoseconds as
 * {@link TimeResolutionHelper#getNumberOfAdditionalTimeDigits()} asks for, and which writes the stack trace lines
 * after the formatted event, so that the text parsers read them back into the throwable.
 */
public class ExtendedPatternLayout extends PatternLayout {
	private static final String ISO8601_FORMAT = "yyyy-MM-dd HH:mm:ss,SSS";

	public ExtendedPatternLayout(String argPattern) {
		super(argPattern);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.log4j.PatternLayout#createPatternParser(java.lang.String)
	 */
	@Override
	protected PatternParser createPatternParser(String argPattern) {
		return new PatternParser(argPattern) {
			@Override
			protected void finalizeConverter(char argChar) {
				if (argChar == 'd') {
					// The named formats of log4j as SimpleDateFormat, which reports where the millisecond field ends.
					String aFormat = extractOption();
					if (aFormat == null || aFormat.equalsIgnoreCase("ISO8601")) {
						aFormat = ISO8601_FORMAT;
					} else if (aFormat.equalsIgnoreCase("ABSOLUTE")) {
						aFormat = "HH:mm:ss,SSS";
					} else if (aFormat.equalsIgnoreCase("DATE")) {
						aFormat = "dd MMM yyyy HH:mm:ss,SSS";
					}
					DateFormat aDateFormat;
					try {
						aDateFormat = new SimpleDateFormat(aFormat);
					} catch (IllegalArgumentException e) {
						// as PatternLayout does
						LogLog.error("Could not instantiate SimpleDateFormat with " + aFormat, e);
						aDateFormat = new SimpleDateFormat(ISO8601_FORMAT);
					}
					addConverter(new ExtendedDatePatternConverter(formattingInfo, aDateFormat));
					currentLiteral.setLength(0);
				} else {
					super.finalizeConverter(argChar);
				}
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.log4j.PatternLayout#format(org.apache.log4j.spi.LoggingEvent)
	 */
	@Override
	public String format(LoggingEvent argEvent) {
		String aText = super.format(argEvent);
		String[] aStackTrace = argEvent.getThrowableStrRep();
		if (aStackTrace != null) {
			StringBuilder aBuilder = new StringBuilder(aText);
			for (String aLine : aStackTrace) {
				aBuilder.append(aLine).append(LINE_SEP);
			}
			aText = aBuilder.toString();
		}
		return aText;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.log4j.PatternLayout#ignoresThrowable()
	 */
	@Override
	public boolean ignoresThrowable() {
		return false;
	}

	/**
	 * Date converter that inserts the additional time digits right after the millisecond field.
	 */
	private static final class ExtendedDatePatternConverter extends PatternConverter {
		private final DateFormat dateFormat;

		ExtendedDatePatternConverter(FormattingInfo argFormattingInfo, DateFormat argDateFormat) {
			super(argFormattingInfo);
			dateFormat = argDateFormat;
		}

		@Override
		protected String convert(LoggingEvent argEvent) {
			StringBuffer aBuffer = new StringBuffer();
			FieldPosition aPosition = new FieldPosition(DateFormat.MILLISECOND_FIELD);
			dateFormat.format(new Date(argEvent.timeStamp), aBuffer, aPosition);
			int aDigits = TimeResolutionHelper.getNumberOfAdditionalTimeDigits();
			if (aDigits > 0 && aPosition.getEndIndex() > 0) {
				String aPicos = String.format("%09d", ((LoggingEntry) argEvent).getExtendedTimeStamp().picos());
				aBuffer.insert(aPosition.getEndIndex(), aPicos.substring(0, aDigits));
			}
			return aBuffer.toString();
		}
	}
}
