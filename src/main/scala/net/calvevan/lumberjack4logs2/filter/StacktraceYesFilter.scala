package net.calvevan.lumberjack4logs2.filter

import net.calvevan.lumberjack4logs.entry.LoggingEntry

case class StacktraceYesFilter() extends EntryFilter {
  override def apply(entry: LoggingEntry): Boolean = {
    // Accepts only entries carrying throwable information; null means rejected.
    entry.getThrowableInformation != null
  }
}
