// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs2.config

import java.io.File

import net.calvevan.lumberjack4logs.HistoryComboBoxModel
import net.calvevan.lumberjack4logs.filter.{SimpleFilter, SimpleFilterSet}

object FilterConfigHelper {
  def saveConfig(file: File, combos: java.util.Map[String, HistoryComboBoxModel], set: SimpleFilterSet): Unit = ()
  def saveConfig(file: File, combos: java.util.Map[String, HistoryComboBoxModel], filter: SimpleFilter): Unit = ()
  def loadConfig(file: File, combos: java.util.Map[String, HistoryComboBoxModel], filter: SimpleFilter): Unit = ()
}
