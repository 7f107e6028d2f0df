package net.calvevan.lumberjack4logs2.config

import java.io.{File, FileInputStream, InputStreamReader, StringWriter}
import java.nio.charset.{Charset, StandardCharsets}
import java.nio.file.Files
import java.util.Properties

import scala.jdk.CollectionConverters._
import scala.util.Try

import org.apache.log4j.Logger

/**
 * The settings of the program, kept in the plain properties file `lumberjack4logs.properties` in
 * the working directory. The file is read once, on the first access, and written again by every
 * update that changes a value, because both exits end the program at once. A missing or broken
 * file or a bad value gives the default. Lists are stored as the indexed keys `name.0`, `name.1`, ...
 *
 * The copy layout and the layout of the program's own log have no UI; they are written to the
 * file with their defaults, so that a user can edit them there.
 */
object ConfigHelper {

  /** Header text and width (px) of a log table column; the message column is saved with width 0. */
  case class ColumnLayout(name: String, width: Int)

  private val LOGGER = Logger.getLogger(getClass)

  private val CONFIG_FILE = new File("lumberjack4logs.properties")

  private val DEFAULT_CHARSET = "UTF-8"
  private val DEFAULT_TABLE_HEIGHT = 300
  private val DEFAULT_CUSTOM_COPY_LAYOUT = "%d{ISO8601} [%t] %-5p %c %x - %m%n"
  private val DEFAULT_OWN_LOG4J_PATTERN_LAYOUT = "%d{ISO8601} [%t] %-5p %c - %m%n"
  private val MAX_RECENT_FILES = 10

  private var properties: Properties = null

  /** Log lines written before log4j has an appender; the first read comes that early. */
  private var pendingLog = List.empty[() => Unit]

  def ownLog4jPatternLayout: String = synchronized { getString("ownLog4jPatternLayout", DEFAULT_OWN_LOG4J_PATTERN_LAYOUT) }

  /** @return a charset the JVM supports */
  def getCharset: String = synchronized {
    get("charset", DEFAULT_CHARSET, name => Some(name).filter(n => Try(Charset.isSupported(n)).getOrElse(false)))
  }
  def getEncodings: java.util.List[String] = synchronized { getList("encodings").asJava }
  def isWordwrap: Boolean = synchronized { get("wordwrap", false, _.toBooleanOption) }
  def getCustomCopyLayout: String = synchronized { getString("customCopyLayout", DEFAULT_CUSTOM_COPY_LAYOUT) }
  def getTableHeight: Int = synchronized { get("tableHeight", DEFAULT_TABLE_HEIGHT, _.toIntOption) }
  /** @return the saved column order and widths, empty for the built-in layout */
  def getTableLayout: java.util.List[ColumnLayout] = synchronized {
    val columns = getList("tableLayout").map { column =>
      val comma = column.lastIndexOf(',')
      column.substring(comma + 1).trim.toIntOption.filter(_ => comma > 0).map(ColumnLayout(column.substring(0, comma), _))
    }
    if (columns.contains(None)) {
      log(LOGGER.warn("Bad tableLayout in " + CONFIG_FILE.getAbsolutePath + ", using the default layout"))
      new java.util.ArrayList[ColumnLayout]()
    } else {
      columns.flatten.asJava
    }
  }
  def isFilterAutoReload: Boolean = synchronized { get("filterAutoReload", false, _.toBooleanOption) }
  def getLoadPath: String = synchronized { getString("loadPath", null) }
  def getSavePath: String = synchronized { getString("savePath", null) }
  def getFilterLoadPath: String = synchronized { getString("filterLoadPath", null) }
  def getFilterSavePath: String = synchronized { getString("filterSavePath", null) }
  def getLoadFiles: java.util.List[String] = synchronized { getList("loadFiles").asJava }
  /** @return absolute paths, the newest first */
  def getRecentFiles: java.util.List[String] = synchronized { getList("recentFiles").asJava }
  /** @return the stored level schema, or null; LevelWrapper checks it */
  def getLevelSchema: String = synchronized { getString("levelSchema", null) }

  def updateLevelSchema(schema: String): Unit = synchronized { update("levelSchema", schema) }
  def updateCharset(charset: String): Unit = synchronized { update("charset", charset) }
  def updateEncodings(encodings: java.util.List[String]): Unit = synchronized { updateList("encodings", encodings.asScala.toList) }
  def updateFilterAutoReload(flag: Boolean): Unit = synchronized { update("filterAutoReload", flag.toString) }
  def updateLoadPath(dir: File): Unit = synchronized { update("loadPath", path(dir)) }
  def updateLoadFiles(files: java.util.List[File]): Unit = synchronized { updateList("loadFiles", files.asScala.toList.map(path)) }
  /** Puts the files first, drops older duplicates and keeps the newest MAX_RECENT_FILES. */
  def updateRecentFiles(files: java.util.List[File]): Unit = synchronized {
    updateList("recentFiles", (files.asScala.toList.map(path) ++ getList("recentFiles")).distinct.take(MAX_RECENT_FILES))
  }
  def updateSavePath(dir: File): Unit = synchronized { update("savePath", path(dir)) }
  def updateFilterLoadPath(dir: File): Unit = synchronized { update("filterLoadPath", path(dir)) }
  def updateFilterSavePath(dir: File): Unit = synchronized { update("filterSavePath", path(dir)) }
  def updateTableHeight(height: Int): Unit = synchronized { update("tableHeight", height.toString) }
  def updateTableLayout(layout: java.util.List[ColumnLayout]): Unit = synchronized {
    updateList("tableLayout", layout.asScala.toList.map(column => column.name + "," + column.width))
  }
  def updateWordwrap(flag: Boolean): Unit = synchronized { update("wordwrap", flag.toString) }

  /** Makes the next access read the file again, as at a new start. */
  private[config] def reload(): Unit = synchronized { properties = null }

  private def path(file: File): String = if (file == null) null else file.getAbsolutePath

  private def log(line: => Unit): Unit = {
    pendingLog :+= (() => line)
    flushLog()
  }

  private def flushLog(): Unit =
    if (pendingLog.nonEmpty && Logger.getRootLogger.getAllAppenders.hasMoreElements) {
      pendingLog.foreach(_())
      pendingLog = Nil
    }

  private def config: Properties = {
    flushLog()
    if (properties == null) {
      properties = new Properties()
      if (CONFIG_FILE.exists) {
        try {
          val reader = new InputStreamReader(new FileInputStream(CONFIG_FILE), StandardCharsets.UTF_8)
          try properties.load(reader) finally reader.close()
        } catch {
          case e: Exception =>
            log(LOGGER.error("Could not read " + CONFIG_FILE.getAbsolutePath + ", using the defaults", e))
            properties.clear()
        }
      } else {
        log(LOGGER.info("No " + CONFIG_FILE.getAbsolutePath + ", using the defaults"))
      }
      properties.putIfAbsent("customCopyLayout", DEFAULT_CUSTOM_COPY_LAYOUT)
      properties.putIfAbsent("ownLog4jPatternLayout", DEFAULT_OWN_LOG4J_PATTERN_LAYOUT)
    }
    properties
  }

  /** A blank value counts as missing. */
  private def getString(key: String, default: String): String =
    Option(config.getProperty(key)).filter(_.trim.nonEmpty).getOrElse(default)

  private def get[T](key: String, default: T, parse: String => Option[T]): T =
    Option(getString(key, null)).fold(default) { value =>
      parse(value.trim).getOrElse {
        log(LOGGER.warn("Bad " + key + " \"" + value + "\" in " + CONFIG_FILE.getAbsolutePath + ", using " + default))
        default
      }
    }

  private def getList(key: String): List[String] =
    Iterator.from(0).map(i => config.getProperty(key + "." + i)).takeWhile(_ != null).toList

  private def update(key: String, value: String): Unit =
    if (value != config.getProperty(key)) {
      if (value == null) config.remove(key) else config.setProperty(key, value)
      store()
    }

  private def updateList(key: String, values: List[String]): Unit =
    if (values != getList(key)) {
      config.stringPropertyNames.asScala.filter(_.startsWith(key + ".")).foreach(config.remove)
      values.zipWithIndex.foreach { case (value, i) => config.setProperty(key + "." + i, value) }
      store()
    }

  /** Writes the file with its keys sorted, so that a user finds them. */
  private def store(): Unit =
    try {
      val text = new StringWriter()
      config.store(text, "LumberJack4Logs settings")
      val (comments, entries) = text.toString.linesIterator.toList.partition(_.startsWith("#"))
      Files.write(CONFIG_FILE.toPath, (comments ++ entries.sorted).asJava, StandardCharsets.UTF_8)
    } catch {
      case e: Exception => log(LOGGER.error("Could not write " + CONFIG_FILE.getAbsolutePath, e))
    }
}
