/*
 * Runs FilterParser's expr grammar over sample strings and checks only whether parsing succeeds,
 * covering comparisons, boolean operators, parentheses, string suffixes and time literals.
 */
package net.calvevan.lumberjack4logs2.filter

import org.junit.Assert._
import org.junit.Test

class FilterParserTest {

  private val parser = new FilterParser

  /**
   * parseAll fails unless the whole input is consumed, so trailing text is rejected.
   */
  private def parses(in: String): Boolean = parser.parseAll(parser.expr, in).successful

  @Test
  def parsesWellFormedAndRejectsMalformedExpressions(): Unit = {
    for (in <- Seq("level >= WARN && message == \"x\"", "level < INFO || level == FATAL",
                   "!(logger == \"a.b\") && thread != \"main\"", "message == \"x\".c.r || stack == \"y\".f",
                   "fromTime > 2024-01-31 12:30:05.250 && toTime <= 13:00", "(context == \"n\") == (location != \"l\")"))
      assertTrue(in, parses(in))
    // Malformed cases include unbalanced parentheses, doubled operators and a quoted time value.
    for (in <- Seq("", "level >= ", "level >= WARN ||", "message > \"x\"", "message == x", "(level == INFO",
                   "level == INFO)", "thread == \"a\" && && level == INFO", "fromTime > \"12:00\"", "size == \"1\""))
      assertFalse(in, parses(in))
  }
}
