/*
 * Builds EntryFilter trees for log entries. The leaf builders wrap a field-specific filter around
 * a regex or plain-text matcher and negate it on request, while not, and, or and xor join results
 * and simplify constant and negated operands. null stands for an absent filter: combining with
 * null returns the other operand, and not(null) stays null, so a caller can start from null and
 * add conditions one at a time.
 */
package net.calvevan.lumberjack4logs2.filter

import net.calvevan.lumberjack4logs2.time.TimeStamp
import org.apache.log4j.Level

/**
 * Builder methods for simplified filter-construction.
 */
object EntryFilterFactory {

  def alwaysTrue: TrueFilter.type = TrueFilter

  def alwaysFalse: FalseFilter.type = FalseFilter

  /**
   * Double negation cancels, so not(not(f)) returns f itself, and the constants flip instead of
   * being wrapped.
   */
  def not(filter: EntryFilter): EntryFilter = filter match {
    case null => null
    case TrueFilter => FalseFilter
    case FalseFilter => TrueFilter
    case filt: NotFilter => filt.filter
    case _ => new NotFilter(filter)
  }

  /**
   * Checks run in order: nulls, then constants, then De Morgan, which turns not a and not b into
   * not(a or b) so a single NotFilter sits on top. For example, and(TrueFilter, f) is f and and(f,
   * FalseFilter) is FalseFilter.
   */
  def and(filter1: EntryFilter, filter2: EntryFilter): EntryFilter = {
    filter1 match {
      case null => filter2
      case _ => (filter1, filter2) match {
        case (_, null) => filter1
        case (TrueFilter, _) => filter2
        case (_, TrueFilter) => filter1
        case (FalseFilter, _) => FalseFilter
        case (_, FalseFilter) => FalseFilter
        case (filt1: NotFilter, filt2: NotFilter) => new NotFilter(new OrFilter(filt1.filter, filt2.filter))
        case (_, _) => new AndFilter(filter1, filter2)
      }
    }
  }

  /**
   * Mirrors and: TrueFilter absorbs the other operand, FalseFilter drops out, and two negations
   * become not(a and b).
   */
  def or(filter1: EntryFilter, filter2: EntryFilter): EntryFilter = {
    filter1 match {
      case null => filter2
      case _ => (filter1, filter2) match {
        case (_, null) => filter1
        case (TrueFilter, _) => TrueFilter
        case (_, TrueFilter) => TrueFilter
        case (FalseFilter, _) => filter2
        case (_, FalseFilter) => filter1
        case (filt1: NotFilter, filt2: NotFilter) => new NotFilter(new AndFilter(filt1.filter, filt2.filter))
        case (_, _) => new OrFilter(filter1, filter2)
      }
    }
  }

  /**
   * With TrueFilter the other operand is negated, with FalseFilter it is returned as is; since not
   * a xor not b equals a xor b, both negations are stripped.
   */
  def xor(filter1: EntryFilter, filter2: EntryFilter): EntryFilter = {
    filter1 match {
      case null => filter2
      case _ => (filter1, filter2) match {
        case (_, null) => filter1
        case (TrueFilter, _) => new NotFilter(filter2)
        case (_, TrueFilter) => new NotFilter(filter1)
        case (FalseFilter, _) => filter2
        case (_, FalseFilter) => filter1
        case (filt1: NotFilter, filt2: NotFilter) => new XorFilter(filt1.filter, filt2.filter)
        case (_, _) => new XorFilter(filter1, filter2)
      }
    }
  }

  /**
   * Goes through not rather than new NotFilter, so inverting a NotFilter or a constant simplifies
   * instead of nesting.
   */
  private def invertIfRequired(filter: EntryFilter, inverse: Boolean): EntryFilter = {
    if (inverse) not(filter) else filter
  }

  def level(refLevel: Level, single: Boolean, inverse: Boolean): EntryFilter = {
    invertIfRequired(new LevelFilter(refLevel, single), inverse)
  }

  /**
   * Thread matching passes true as the matcher's second flag, and for plain text also as the
   * fourth; logger, context, message, stacktrace and location pass false, while inFile uses the
   * same flags as thread.
   */
  def thread(refText: String, regEx: Boolean, caseSens: Boolean, inverse: Boolean): EntryFilter = {
    invertIfRequired(new ThreadFilter(
      if (regEx) new RegExTextFilter(refText, true, caseSens) else new PlainTextFilter(refText, true, caseSens, true)
    ), inverse)
  }

  def logger(refText: String, regEx: Boolean, caseSens: Boolean, inverse: Boolean): EntryFilter = {
    invertIfRequired(new LoggerFilter(
      if (regEx) new RegExTextFilter(refText, false, caseSens) else new PlainTextFilter(refText, false, caseSens, false)
    ), inverse)
  }

  def context(refText: String, regEx: Boolean, caseSens: Boolean, inverse: Boolean): EntryFilter = {
    invertIfRequired(new ContextFilter(
      if (regEx) new RegExTextFilter(refText, false, caseSens) else new PlainTextFilter(refText, false, caseSens, false)
    ), inverse)
  }

  def message(refText: String, regEx: Boolean, caseSens: Boolean, inverse: Boolean): EntryFilter = {
    invertIfRequired(new MessageFilter(
      if (regEx) new RegExTextFilter(refText, false, caseSens) else new PlainTextFilter(refText, false, caseSens, false)
    ), inverse)
  }

  def stacktraceText(refText: String, regEx: Boolean, caseSens: Boolean, inverse: Boolean): EntryFilter = {
    invertIfRequired(new StacktraceTextFilter(
      if (regEx) new RegExTextFilter(refText, false, caseSens) else new PlainTextFilter(refText, false, caseSens, false)
    ), inverse)
  }

  /**
   * With inclTrace an entry matches when the text is in the message or in the stacktrace. Both
   * parts are built uninverted and the negation is applied once to the whole, so inverse means the
   * text is in neither part.
   */
  def messageWithStacktraceText(refText: String,
                                regEx: Boolean,
                                caseSens: Boolean,
                                inverse: Boolean,
                                inclTrace: Boolean): EntryFilter = {
    val filter = if (inclTrace) {
      or(message(refText, regEx, caseSens, inverse = false), stacktraceText(refText, regEx, caseSens, inverse = false))
    } else {
      message(refText, regEx, caseSens, inverse = false)
    }
    invertIfRequired(filter, inverse)
  }

  /**
   * Joined with and, timeFrom and timeTo give a time window, and each bound takes its own
   * exclusive flag.
   */
  def timeFrom(refTime: TimeStamp, exclusive: Boolean, inverse: Boolean): EntryFilter = {
    invertIfRequired(new TimeFromFilter(refTime, exclusive), inverse)
  }

  def timeTo(refTime: TimeStamp, exclusive: Boolean, inverse: Boolean): EntryFilter = {
    invertIfRequired(new TimeToFilter(refTime, exclusive), inverse)
  }

  def location(refText: String, regEx: Boolean, caseSens: Boolean, inverse: Boolean): EntryFilter = {
    invertIfRequired(new LocationFilter(
      if (regEx) new RegExTextFilter(refText, false, caseSens) else new PlainTextFilter(refText, false, caseSens, false)
    ), inverse)
  }

  /**
   * Takes no reference value; inverse alone decides whether the filter is wrapped by not.
   */
  def stacktraceYes(inverse: Boolean): EntryFilter = {
    invertIfRequired(new StacktraceYesFilter(), inverse)
  }

  def inFile(refText: String, regEx: Boolean, caseSens: Boolean, inverse: Boolean): EntryFilter = {
    invertIfRequired(new InFileFilter(
      if (regEx) new RegExTextFilter(refText, true, caseSens) else new PlainTextFilter(refText, true, caseSens, true)
    ), inverse)
  }
}
