// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs2.config

object VersionHelper {
  def version: String = "0"
  def isOutDated: Boolean = false
}
