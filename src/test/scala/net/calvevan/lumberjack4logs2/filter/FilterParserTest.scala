package net.calvevan.lumberjack4logs2.filter

import org.junit.Assert._
import org.junit.Test

class FilterParserTest {

  private val parser = new FilterParser

  private def parses(in: String): Boolean = parser.parseAll(parser.expr, in).successful

  @Test
  def scratch(): Unit = {
    for (s <- Seq("level >= WARN && message == \"x\"", "level > INFO", "level <= ERROR", "level == FATAL",
      "message == \"x\".c", "message == \"x\".c.r", "thread != \"main\"", "!(logger == \"a.b\")",
      "fromTime > 2024-01-31 12:30:05.250", "toTime <= 12:30", "(a", "level >= ", "message > \"x\"",
      "level >= WARN ||", "stack == \"x\" || location == \"y\" && context == \"z\"", "level >= FOO"))
      println(s + " -> " + parser.parseAll(parser.expr, s))
  }
}
