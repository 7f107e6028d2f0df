/*
 * Checks three ways the program ends by running LumberJack.main in separate JVMs and reading their
 * exit code and output. runChild starts LumberJackChild with this JVM's java binary and class
 * path, in an empty temporary directory. In the child, a daemon helper thread waits for the Swing
 * windows and drives them while the main thread runs the program. What the helper prints, along
 * with anything written to stderr, goes to one file that the test reads once the process has
 * ended.
 */
package net.calvevan.lumberjack4logs2

import java.awt.{Component, Container, Window}
import java.awt.event.WindowEvent
import java.io.File
import java.nio.file.{Files, Path}
import java.util.concurrent.TimeUnit

import javax.swing.{AbstractButton, JDialog, JOptionPane, SwingUtilities}

import net.calvevan.lumberjack4logs.MainFrame
import org.junit.Assert._
import org.junit.Test

/**
 * Runs LumberJack.main in a child JVM, because its ways out call System.exit.
 */
class LumberJackTest {

  /** Runs LumberJackChild with the mode in a fresh working directory; gives exit code and output. */
  private def runChild(mode: String): (Int, String) = {
    // A fresh working directory means the child finds no lumberjack4logs.properties from earlier
    // runs, since ConfigHelper reads it relative to the working directory.
    val dir = Files.createTempDirectory("lj4l")
    val out = dir.resolve("out.txt")
    val javaBin = new File(System.getProperty("java.home"), "bin/java").getPath
    // Merging stderr into the same file puts log output next to the helper's printed lines.
    val process = new ProcessBuilder(javaBin, "-cp", System.getProperty("java.class.path"),
      classOf[LumberJackChild].getName, mode).directory(dir.toFile).redirectErrorStream(true)
      .redirectOutput(out.toFile).start()
    try {
      // After 60 seconds the assertion fails; finally still kills the child and removes the
      // directory.
      assertTrue("child JVM did not end", process.waitFor(60, TimeUnit.SECONDS))
      (process.exitValue, new String(Files.readAllBytes(out), "UTF-8"))
    } finally {
      process.destroyForcibly()
      // Reverse order deletes each file before the directory that holds it.
      Files.walk(dir).sorted(java.util.Comparator.reverseOrder[Path]()).forEach(p => Files.delete(p))
    }
  }

  @Test
  def programArgumentShowsMessageAndEnds(): Unit = {
    val (status, out) = runChild("args")
    // Passing the output as the message shows what the child printed when an assertion fails.
    assertEquals(out, 0, status)
    assertTrue(out, out.contains("Don't use program arguments!"))
    assertTrue(out, out.contains("-D" + MainFrame.PORT_PROP_NAME))
  }

  @Test
  def fileExitEndsProgram(): Unit = {
    val (status, out) = runChild("exit")
    assertTrue(out, out.contains("clicking Exit"))
    assertEquals(out, 0, status)
  }

  @Test
  def closingWindowWithNoLogFrameLeftEndsProgram(): Unit = {
    val (status, out) = runChild("close")
    assertEquals(out, 0, status)
  }
}

/**
 * Child JVM: mode "args" starts with a program argument, prints the message of the dialog shown
 * and presses its OK button; mode "exit" starts without arguments and clicks File > Exit; mode
 * "close" closes every log frame, then the main window.
 */
class LumberJackChild
object LumberJackChild {

  def main(args: Array[String]): Unit = {
    // Daemon, so this thread never keeps the JVM alive; only the program's own exit path may end
    // it.
    val helper = new Thread(() => args(0) match {
      case "args" => answerDialog()
      case "exit" => clickExit()
      case "close" => closeAll()
    })
    helper.setDaemon(true)
    helper.start()
    // Mode "args" passes the single argument "x"; the other modes pass none.
    LumberJack.main(if (args(0) == "args") Array("x") else Array())
  }

  /**
   * Polls every 100 ms without a limit; the parent's 60-second wait bounds it.
   */
  private def waitFor[T](find: => Option[T]): T = {
    var found = find
    while (found.isEmpty) {
      Thread.sleep(100)
      found = find
    }
    found.get
  }

  private def components(c: Container): Seq[Component] =
    // Depth first, each component listed before its own descendants.
    c.getComponents.toSeq.flatMap(child => child +: (child match {
      case container: Container => components(container)
      case _ => Seq()
    }))

  private def answerDialog(): Unit = {
    val dialog = waitFor(Window.getWindows.collectFirst { case d: JDialog if d.isShowing => d })
    val pane = components(dialog).collectFirst { case p: JOptionPane => p }.get
    println(pane.getMessage)
    val ok = components(pane).collectFirst { case b: AbstractButton if b.getText == "OK" => b }.get
    // The helper is not the event thread, so the click is queued there with invokeLater.
    SwingUtilities.invokeLater(() => ok.doClick())
  }

  private def shownMainFrame(): MainFrame = waitFor(Window.getWindows.collectFirst {
    // A selected internal frame means that startup has created its first log frame.
    case f: MainFrame if f.isShowing && f.getDesktopPane.getSelectedFrame != null => f
  })

  private def clickExit(): Unit = {
    val frame = shownMainFrame()
    // Takes the first menu of the bar as the File menu.
    val fileMenu = frame.getJMenuBar.getMenu(0)
    val exit = fileMenu.getMenuComponents.collectFirst { case i: AbstractButton if i.getText == "Exit" => i }.get
    // Printed before the click, so the line reaches the output even though Exit ends the JVM.
    println("clicking " + exit.getText)
    SwingUtilities.invokeLater(() => exit.doClick())
  }

  private def closeAll(): Unit = {
    val frame = shownMainFrame()
    SwingUtilities.invokeLater(() => {
      // Closes every internal frame first, then sends the main window a closing event; the test
      // expects exit code 0.
      frame.getDesktopPane.getAllFrames.foreach(_.doDefaultCloseAction())
      frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING))
    })
  }
}
