package net.calvevan.lumberjack4logs2.config

import java.time.LocalDate
import java.util.Properties

import scala.util.Try

/**
 * The version and build date that Maven writes into the resource `version.properties` beside this
 * class. Both are read before log4j has an appender, so nothing here logs.
 */
object VersionHelper {

  private lazy val properties: Properties = {
    val props = new Properties()
    Try {
      val in = getClass.getResourceAsStream("version.properties")
      try props.load(in) finally in.close()
    }
    props
  }

  /** @return the version, without a leading "v" */
  def version: String = properties.getProperty("version", "unknown")

  /** @return true once the build date lies more than a year back */
  def isOutDated: Boolean = outDated(properties.getProperty("build.date"), LocalDate.now)

  /**
   * An unreadable build date counts as out-dated: the notice shows, and the program starts anyway.
   *
   * @param buildDate the build date as yyyy-MM-dd
   * @param today the current date
   */
  private[config] def outDated(buildDate: String, today: LocalDate): Boolean =
    Try(LocalDate.parse(buildDate.trim).plusYears(1).isBefore(today)).getOrElse(true)
}
