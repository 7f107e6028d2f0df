/*
 * Tests VersionHelper.outDated against a fixed day, then checks the running build's own outdated
 * flag and version format.
 */
package net.calvevan.lumberjack4logs2.config

import java.time.LocalDate

import org.junit.Assert._
import org.junit.Test

class VersionHelperTest {

  @Test def aBuildOverAYearOldIsOutDated(): Unit = {
    val today = LocalDate.of(2026, 3, 1)
    // Exactly one year old still counts as current, while one day older is outdated.
    assertFalse(VersionHelper.outDated("2025-03-01", today))
    assertTrue(VersionHelper.outDated("2025-02-28", today))
    assertFalse(VersionHelper.outDated("2026-03-01", today))
    assertTrue(VersionHelper.outDated("${build.date}", today))
    assertTrue(VersionHelper.outDated(null, today))
    // the build just made is current, and its version is filled in
    assertFalse(VersionHelper.isOutDated)
    assertTrue(VersionHelper.version.matches("\\d+\\.\\d+.*"))
  }
}
