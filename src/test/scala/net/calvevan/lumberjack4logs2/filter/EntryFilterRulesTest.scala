/*
 * Exercises the EntryFilterFactory builders, which fold null, constant and negated operands into
 * simpler filter trees, and the plain-text and regex filters, which are applied to a string and
 * say whether it matches.
 */
package net.calvevan.lumberjack4logs2.filter

import org.apache.log4j.Level
import org.junit.Assert._
import org.junit.Test

import net.calvevan.lumberjack4logs2.filter.EntryFilterFactory._

class EntryFilterRulesTest {

  private val a = level(Level.WARN, single = false, inverse = false)
  private val b = level(Level.INFO, single = true, inverse = false)

  @Test
  def factorySimplifies(): Unit = {
    assertNull(not(null))
    assertSame(FalseFilter, not(TrueFilter))
    assertSame(a, not(not(a)))
    assertEquals(NotFilter(a), level(Level.WARN, single = false, inverse = true))
    // A null operand is dropped, so each binary builder returns the other side unchanged.
    for (op <- Seq[(EntryFilter, EntryFilter) => EntryFilter](and, or, xor)) {
      assertSame(a, op(null, a))
      assertSame(a, op(a, null))
    }
    assertSame(a, and(TrueFilter, a))
    assertSame(FalseFilter, and(a, FalseFilter))
    // Two negations are pulled out by De Morgan, so not a and not b becomes not (a or b).
    assertEquals(NotFilter(OrFilter(a, b)), and(not(a), not(b)))
    assertSame(TrueFilter, or(a, TrueFilter))
    assertSame(a, or(FalseFilter, a))
    assertEquals(NotFilter(AndFilter(a, b)), or(not(a), not(b)))
    assertEquals(NotFilter(a), xor(TrueFilter, a))
    assertSame(a, xor(a, FalseFilter))
    // Negating both sides of xor leaves the result unchanged, so both NotFilters are stripped.
    assertEquals(XorFilter(a, b), xor(not(a), not(b)))
    assertEquals(AndFilter(a, b), and(a, b))
  }

  @Test
  def textFiltersMatch(): Unit = {
    val part = PlainTextFilter("A b", fullMatch = false, caseSensitive = false, noticeSpace = false)
    // Case is ignored and the space in the pattern matches the newline, but an intervening c on
    // the next line stops the match.
    assertTrue(part("xxa\nBxx"))
    assertFalse(part("a c b"))
    assertFalse(part(null))
    // An empty pattern never matches, not even empty text.
    assertFalse(PlainTextFilter("", fullMatch = false, caseSensitive = false, noticeSpace = false)(""))
    assertFalse(PlainTextFilter("A", fullMatch = false, caseSensitive = true, noticeSpace = false)("a"))
    val full = PlainTextFilter("Main", fullMatch = true, caseSensitive = false, noticeSpace = true)
    assertTrue(full("mAIN"))
    assertFalse(full("main-1"))
    assertFalse(full("ma in"))
    assertFalse(PlainTextFilter("Main", fullMatch = true, caseSensitive = true, noticeSpace = true)("main"))
    val find = RegExTextFilter("b.c", fullMatch = false, caseSensitive = false)
    // The dot matches the newline and case is ignored.
    assertTrue(find("aB\nCd"))
    assertFalse(RegExTextFilter("b.c", fullMatch = true, caseSensitive = false)("aB\nCd"))
    assertTrue(RegExTextFilter("a.*", fullMatch = true, caseSensitive = false)("a\nb"))
    assertFalse(RegExTextFilter("B", fullMatch = false, caseSensitive = true)("abc"))
    // Empty text is rejected even by a pattern that matches anything.
    assertFalse(RegExTextFilter(".*", fullMatch = false, caseSensitive = false)(""))
  }
}
