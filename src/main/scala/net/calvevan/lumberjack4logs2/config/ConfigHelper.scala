// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs2.config

import java.io.File

object ConfigHelper {
  case class ColumnLayout(name: String, width: Int)

  def ownLog4jPatternLayout: String = "%d{ISO8601} [%t] %-5p %c - %m%n"
  def getCharset: String = "UTF-8"
  def getEncodings: java.util.List[String] = new java.util.ArrayList[String]()
  def isWordwrap: Boolean = false
  def getCustomCopyLayout: String = "%d{ISO8601} [%t] %-5p %c %x - %m%n"
  def getTableHeight: Int = 300
  def getTableLayout: java.util.List[ColumnLayout] = new java.util.ArrayList[ColumnLayout]()
  def isFilterAutoReload: Boolean = false
  def getLoadPath: String = null
  def getSavePath: String = null
  def getFilterLoadPath: String = null
  def getFilterSavePath: String = null
  def getLoadFiles: java.util.List[String] = new java.util.ArrayList[String]()
  def getRecentFiles: java.util.List[String] = new java.util.ArrayList[String]()
  def getLevelSchema: String = null

  def updateLevelSchema(schema: String): Unit = ()
  def updateCharset(charset: String): Unit = ()
  def updateEncodings(encodings: java.util.List[String]): Unit = ()
  def updateFilterAutoReload(flag: Boolean): Unit = ()
  def updateLoadPath(dir: File): Unit = ()
  def updateLoadFiles(files: java.util.List[File]): Unit = ()
  def updateRecentFiles(files: java.util.List[File]): Unit = ()
  def updateSavePath(dir: File): Unit = ()
  def updateFilterLoadPath(dir: File): Unit = ()
  def updateFilterSavePath(dir: File): Unit = ()
  def updateTableHeight(height: Int): Unit = ()
  def updateTableLayout(layout: java.util.List[ColumnLayout]): Unit = ()
  def updateWordwrap(flag: Boolean): Unit = ()
}
