package net.calvevan.lumberjack4logs2.time

import java.util.Date
import java.text.SimpleDateFormat
import java.text.DecimalFormat

/** Utility object for the [[TimeStamp]] class
  *
  * This singleton object contains formatting helpers and factory methods
  */
object TimeStamp extends Serializable {
	val DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
	val PICO_FORMATTER = new DecimalFormat("000000000")

	def apply(millis: Long, picos: Int) = new TimeStamp(millis, picos)
	def apply(millis: Long) = new TimeStamp(millis, 0)
	def apply() = new TimeStamp(0, 0)
}

/** A serializable and orderable timestamp class designed to handle picoseconds
  *
  * The problem that this class solves is that the standard Java time and date functions have an accuracy of only milliseconds.
  * This class stores millisecond based timestamps in the same way as Java, but adds a field for picoseconds.
  *
  * Comparisons between timestamps will always prioritize the millisecond field values,
  * but in the case that two millisecond fields have the same value, the one with the higher picosecond value is prioritized
  *
  * @param millis The millisecond resolution timestamp
  * @param picos The picosecond field. This should always have a value between 0 and 999999999
  */
@SerialVersionUID(1L)
class TimeStamp(val millis: Long, val picos: Int)
	extends Serializable with Ordered[TimeStamp] {
    			
	def this() = this(0, 0)
	def this(millis: Long) = this(millis, 0)
	
	/** Add milliseconds to this timestamp
	  *
	  * This method does not modify the TimeStamp object, but returns a new object with the updated time
	  * @param millis Number of milliseconds to add
	  * @return A copy of this timestamp, updated with the extra milliseconds
	  */
	def plusMillis(millis: Long) = {
		val newMillis = this.millis + millis
		TimeStamp(newMillis, this.picos)
	}
	
	/** Add picoseconds to this timestamp
	  *
	  * This method does not modify the TimeStamp object, but returns a new object with the updated time
	  * @param picos Number of picoseconds to add
	  * @return A copy of this timestamp, updated with the extra picoseconds
	  */
	def plusPicos(picos: Int) = {
		// One millisecond is 10^9 picoseconds, so whole milliseconds carry over: 999999999 + 2
		// picos gives millis + 1 and picos 1.
		val newMillis = this.millis + (this.picos+picos) / 1000000000
		val newPicos = (this.picos+picos) % 1000000000
		TimeStamp(newMillis, newPicos)
	}
	
	override def compare(other: TimeStamp) = {
		// Millis are compared explicitly rather than subtracted, because a Long difference can
		// overflow or be truncated to Int.
		if (this.millis != other.millis) {
			if (this.millis > other.millis) {
				1
			} else {
				-1
			}
		} else {
			// Picos stay within 0 to 999999999, so this difference cannot overflow an Int.
			this.picos - other.picos
		}
	}

	override def equals(other: Any):Boolean = other match {
		case that: TimeStamp =>
			(that canEqual this) &&
			millis == that.millis &&
			picos == that.picos
		case _ => false
	}

	/**
	 * Subclasses can override this to refuse equality with plain TimeStamps.
	 */
	def canEqual(other: Any): Boolean = other.isInstanceOf[TimeStamp]

	/**
	 * Uses the same two fields as equals, so equal timestamps hash alike.
	 */
	override def hashCode(): Int = {
		41 * (41 + millis.hashCode) + picos
	}
	
	override def toString() = {
		// The nine padded pico digits follow the three millisecond digits directly, e.g. ".123"
		// then "000000005".
		TimeStamp.DATE_FORMATTER.format(new Date(millis)) + TimeStamp.PICO_FORMATTER.format(picos)
	}
}
