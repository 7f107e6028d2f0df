/*
 * Holds one log event as eight immutable, serializable fields, each a String except the TimeStamp.
 * The companion's apply builds an entry without new, taking the same arguments in the same order.
 */
package net.calvevan.lumberjack4logs2.entry

import net.calvevan.lumberjack4logs2.time.TimeStamp

/**
 * The companion is Serializable too; apply performs no checks, so null fields pass through
 * unchanged.
 */
object LogEntry extends Serializable {
  def apply(loggerName: String,
            timeStamp: TimeStamp,
            levelName: String,
            message: String,
            threadName: String,
            throwableStack: String,
            context: String,
            locationInfo: String) =
    new LogEntry(loggerName, timeStamp, levelName, message, threadName, throwableStack, context, locationInfo)
}

/**
 * Represents a log event.
 */
@SerialVersionUID(1L)
class LogEntry(val loggerName: String,
               val timeStamp: TimeStamp,
               val levelName: String,
               val message: String,
               val threadName: String,
               val throwableStack: String,
               val context: String,
               val locationInfo: String) extends Serializable
