/*
 * Represents log-entry selection as a sealed tree of boolean predicates over LoggingEntry. Each
 * leaf case reads one part of an entry and either tests it directly or hands the text to a
 * TextFilter. The parts are level, timestamp, thread, logger, context, message, location, input
 * file and stack trace. The not, and, or and xor methods build composite nodes through
 * EntryFilterFactory. Each composite evaluates its children against the same entry.
 */
package net.calvevan.lumberjack4logs2.filter

import org.apache.log4j.Level
import net.calvevan.lumberjack4logs.entry.LoggingEntry
import net.calvevan.lumberjack4logs2.time.TimeStamp

sealed abstract class EntryFilter {

   def apply(entry: LoggingEntry): Boolean

   def not: EntryFilter = EntryFilterFactory.not(this)

   def and(other: EntryFilter): EntryFilter = EntryFilterFactory.and(this, other)

   def or(other: EntryFilter): EntryFilter = EntryFilterFactory.or(this, other)

   def xor(other: EntryFilter): EntryFilter = EntryFilterFactory.xor(this, other)
}

case object TrueFilter extends EntryFilter {
   override def apply(entry: LoggingEntry): Boolean = true
}

case object FalseFilter extends EntryFilter {
   override def apply(entry: LoggingEntry): Boolean = false
}

case class NotFilter(filter: EntryFilter) extends EntryFilter {
   override def apply(entry: LoggingEntry): Boolean = !filter.apply(entry)
}

case class AndFilter(filter1: EntryFilter, filter2: EntryFilter) extends EntryFilter {
   /**
    * && skips filter2 when filter1 is false, and OrFilter's || likewise skips filter2 when filter1
    * is true.
    */
   override def apply(entry: LoggingEntry): Boolean = filter1.apply(entry) && filter2.apply(entry)
}

case class OrFilter(filter1: EntryFilter, filter2: EntryFilter) extends EntryFilter {
   override def apply(entry: LoggingEntry): Boolean = filter1.apply(entry) || filter2.apply(entry)
}

case class XorFilter(filter1: EntryFilter, filter2: EntryFilter) extends EntryFilter {
   /**
    * Both sides are always evaluated, and the result is true when exactly one of them matches.
    */
   override def apply(entry: LoggingEntry): Boolean = filter1.apply(entry) != filter2.apply(entry)
}

case class LevelFilter(refLevel: Level, single: Boolean) extends EntryFilter {
   override def apply(entry: LoggingEntry): Boolean = {
      // When single is true, only the exact level passes; otherwise that level or anything more
      // severe passes, e.g. refLevel WARN accepts ERROR but rejects INFO.
      if (single)
         entry.getLevel.equals(refLevel)
      else
         entry.getLevel.isGreaterOrEqual(refLevel)
   }
}

/**
 * Both shown TextFilter kinds return false for null or empty text, so an entry lacking this field
 * never matches.
 */
case class ThreadFilter(textFilter: TextFilter) extends EntryFilter {
   override def apply(entry: LoggingEntry): Boolean = textFilter.apply(entry.getThreadName)
}

case class LoggerFilter(textFilter: TextFilter) extends EntryFilter {
   override def apply(entry: LoggingEntry): Boolean = textFilter.apply(entry.getLoggerName)
}

case class ContextFilter(textFilter: TextFilter) extends EntryFilter {
   override def apply(entry: LoggingEntry): Boolean = textFilter.apply(entry.getNDC)
}

case class MessageFilter(textFilter: TextFilter) extends EntryFilter {
   override def apply(entry: LoggingEntry): Boolean = textFilter.apply(entry.getRenderedMessage)
}

case class TimeFromFilter(refTime: TimeStamp, exclusive: Boolean) extends EntryFilter {
   override def apply(entry: LoggingEntry): Boolean = {
      // exclusive decides whether an entry stamped exactly at refTime passes: with refTime 10:00,
      // a 10:00 entry passes only when exclusive is false. ANDing this filter with TimeToFilter
      // gives a time window.
      if (exclusive)
         entry.getExtendedTimeStamp.compare(refTime) > 0
      else
         entry.getExtendedTimeStamp.compare(refTime) >= 0
   }
}

case class TimeToFilter(refTime: TimeStamp, exclusive: Boolean) extends EntryFilter {
   override def apply(entry: LoggingEntry): Boolean = {
      if (exclusive)
         entry.getExtendedTimeStamp.compare(refTime) < 0
      else
         entry.getExtendedTimeStamp.compare(refTime) <= 0
   }
}

case class LocationFilter(textFilter: TextFilter) extends EntryFilter {
   override def apply(entry: LoggingEntry): Boolean =
      // The existence check comes first, so location information is only read when it is present.
      entry.locationInformationExists() && textFilter.apply(entry.getLocationInformation.fullInfo)
}

case class StacktraceTextFilter(textFilter: TextFilter) extends EntryFilter {
   override def apply(entry: LoggingEntry): Boolean = {
      val textArr = entry.getThrowableStrRep
      // With no stack trace text there is no match; otherwise one matching line is enough.
      if(textArr == null)
         false
      else
         textArr.exists(textFilter.apply)
   }
}

case class InFileFilter(textFilter: TextFilter) extends EntryFilter {
   override def apply(entry: LoggingEntry): Boolean = textFilter.apply(entry.getInputFilename)
}

case class StacktraceYesFilter() extends EntryFilter {
   override def apply(entry: LoggingEntry): Boolean = {
      // Tests the throwable object itself rather than its text lines.
      entry.getThrowableInformation != null
   }
}
