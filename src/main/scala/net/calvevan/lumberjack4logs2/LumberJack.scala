/*
 * Starts the log viewer. It sets the US locale for Swing, may warn in a blocking dialog that the
 * version is out-dated, attaches a file appender for the program's own logging, refuses any
 * program arguments and then opens the main window. Any Throwable thrown during startup is shown
 * in a dialog and logged as fatal before the JVM exits with status 1. initializeLog4j runs before
 * the first LOGGER call in main, so the startup and argument messages reach the log file.
 */
package net.calvevan.lumberjack4logs2

import java.util._

import javax.swing._
import net.calvevan.lumberjack4logs._
import net.calvevan.lumberjack4logs.level._
import net.calvevan.lumberjack4logs2.config._
import org.apache.log4j._

object LumberJack {

  /**
   * Named after this object's runtime class; its lines reach lumberjack4logs.log once
   * initializeLog4j has added the appender to the root logger.
   */
  val LOGGER = Logger.getLogger(getClass)

  /**
   * Starts LumberJack.
   *
   * @param  args  No arguments available.
   */
  def main(args: Array[String]) {

    //Set all Swing components to Locale.US
    Locale.setDefault(Locale.US)
    // Both defaults are set before any dialog below is built, so those dialogs already use the US
    // locale.
    JComponent.setDefaultLocale(Locale.US)

    try {
      // This modal dialog runs before logging is set up, so nothing about it is logged; startup
      // continues after OK.
      showOutDatedMessageIfNecessary
      initializeLog4j
      LOGGER.debug("Starting LumberJack4Logs v" + VersionHelper.version)
      // Any argument at all aborts, since settings come only from system properties; the hints go
      // both to the log and to a blocking error dialog.
      if (args.length != 0) {
        LOGGER.error("Don't use program arguments!")
        LOGGER.info("Use VM argument \"-D" + MainFrame.PORT_PROP_NAME + "\" to set the listener port")
        LOGGER.info("Use VM argument \"-D" + LevelWrapper.LEVELCLASS_PROP_NAME + "\" to set the class defining the log4j levels")
        LOGGER.info("Use VM argument \"-D" + MainFrame.FILTER_PROP_NAME + "\" to set a filter file name")
        showDoNotUseProgramArguments
        LOGGER.info("Program aborted.")
        // The abort exits with status 0; the crash path below exits with status 1.
        System.exit(0)
      }
      val mainFrame = new MainFrame()
      mainFrame.showAt(0, 0, 1024, 768)
    } catch {
      case ex: Throwable => {
        // The dialog and the logging each get their own try, so a failure in one, for example with
        // no display, still lets the other and exit(1) run.
        try {
          showFatal(ex)
        }
        catch {
          case ignored: Throwable =>
        }
        try {
          LOGGER.fatal("Crashed", ex)
        }
        catch {
          case ignored: Throwable =>
        }
        System.exit(1)
      }
    }
  }

  private def showOutDatedMessageIfNecessary {
    val urlString: String = "http://downloads.example/lumberjack4logs/"
    if (VersionHelper.isOutDated) {
      JOptionPane.showMessageDialog(null,
        "<html>This version of LumberJack4Logs is out-dated!<br/><br/>" +
          "Please download the latest final version from<br/>" +
          "<a href=\"" + urlString + "\">" + urlString + "</a>" +
          "<br/><br/>Click OK to continue ...</html>",
        "LumberJack4Logs v" + VersionHelper.version,
        JOptionPane.INFORMATION_MESSAGE)
    }
  }

  private def showDoNotUseProgramArguments {
    JOptionPane.showMessageDialog(null,
      "<html>Don't use program arguments!<br/><br/>" +
        "Use VM argument \"-D" + MainFrame.PORT_PROP_NAME + "\" to set the listener port" +
        "<br/>Use VM argument \"-D"+ LevelWrapper.LEVELCLASS_PROP_NAME + "\" to set the class defining the log4j levels" +
        "<br/>Use VM argument \"-D"+ MainFrame.FILTER_PROP_NAME + "\" to set a filter file name" +
        "<br/><br/>Click OK to abort ...</html>",
      "LumberJack4Logs v" + VersionHelper.version,
      JOptionPane.ERROR_MESSAGE)
  }

  /**
   * The appender is created with append set to false, so lumberjack4logs.log, relative to the
   * working directory, is truncated on each start; calling this twice adds a second appender and
   * writes each line twice.
   */
  def initializeLog4j {
    val appender: FileAppender = new FileAppender(
      new PatternLayout(ConfigHelper.ownLog4jPatternLayout), "lumberjack4logs.log", false)
    Logger.getRootLogger.addAppender(appender)
  }

  private def showFatal(ex: Throwable) {
    // Reports the innermost cause, listing only its frames from net.calvevan classes, one per
    // line.
    var e = ex
    while (e.getCause != null) {
      e = e.getCause
    }
    // With no matching frame, only the blank-line prefix follows the message; a null message
    // prints as the text null.
    JOptionPane.showMessageDialog(null,
      "FATAL ERROR: " + e.getMessage + e.getStackTrace.filter(frame => frame.getClassName.startsWith("net.calvevan")).mkString("\n\n", "\n", ""),
      "LumberJack4Logs v" + VersionHelper.version,
      JOptionPane.ERROR_MESSAGE)
  }
}
