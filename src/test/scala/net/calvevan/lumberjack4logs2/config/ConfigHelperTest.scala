/*
 * Tests ConfigHelper against the real lumberjack4logs.properties in the working directory, so each
 * test deletes that file and calls reload both before and after. One test writes values and reads
 * them back after reload, which proves they went to the file. Another checks the recent-files list
 * and the fallbacks for broken files. The last checks that MainFrame's Encoding menu changes the
 * charset StoppableReader uses and that the choice is restored in a new frame.
 */
package net.calvevan.lumberjack4logs2.config

import java.io.File
import java.nio.charset.StandardCharsets.{ISO_8859_1, UTF_8}
import java.nio.file.Files
import java.util.Arrays.asList

import javax.swing.{JFrame, JMenu, JMenuItem, SwingUtilities}

import scala.jdk.CollectionConverters._

import net.calvevan.lumberjack4logs.MainFrame
import net.calvevan.lumberjack4logs.io.StoppableReader
import net.calvevan.lumberjack4logs2.config.ConfigHelper.ColumnLayout
import org.junit.Assert._
import org.junit.{After, Before, Test}

class ConfigHelperTest {

  private val configFile = new File("lumberjack4logs.properties")

  /**
   * reload drops the cached Properties, so the next access reads the file from scratch, or starts
   * from the defaults once it is deleted.
   */
  @Before @After def startWithoutSettings(): Unit = {
    configFile.delete()
    ConfigHelper.reload()
  }

  @Test def settingsSurviveARestart(): Unit = {
    ConfigHelper.updateLoadPath(new File("load"))
    ConfigHelper.updateSavePath(new File("save"))
    ConfigHelper.updateFilterLoadPath(new File("filterLoad"))
    // A space in the path must survive the properties file.
    ConfigHelper.updateFilterSavePath(new File("filter save"))
    ConfigHelper.updateLoadFiles(asList(new File("a.log"), new File("b.log")))
    ConfigHelper.updateRecentFiles(asList(new File("c.log")))
    ConfigHelper.updateTableHeight(123)
    // The name itself holds a comma; getTableLayout splits at the last comma, so "Time, local,80"
    // reads back as "Time, local" and 80.
    val layout = asList(ColumnLayout("Time, local", 80), ColumnLayout("Message", 0))
    ConfigHelper.updateTableLayout(layout)
    ConfigHelper.updateWordwrap(true)
    ConfigHelper.updateFilterAutoReload(true)

    // After reload, every value below must come from the file.
    ConfigHelper.reload()
    assertEquals(new File("load").getAbsolutePath, ConfigHelper.getLoadPath)
    assertEquals(new File("save").getAbsolutePath, ConfigHelper.getSavePath)
    assertEquals(new File("filterLoad").getAbsolutePath, ConfigHelper.getFilterLoadPath)
    assertEquals(new File("filter save").getAbsolutePath, ConfigHelper.getFilterSavePath)
    assertEquals(asList(new File("a.log").getAbsolutePath, new File("b.log").getAbsolutePath), ConfigHelper.getLoadFiles)
    assertEquals(asList(new File("c.log").getAbsolutePath), ConfigHelper.getRecentFiles)
    assertEquals(123, ConfigHelper.getTableHeight)
    assertEquals(layout, ConfigHelper.getTableLayout)
    assertTrue(ConfigHelper.isWordwrap)
    assertTrue(ConfigHelper.isFilterAutoReload)
  }

  @Test def recentFilesDefaultsAndBrokenFiles(): Unit = {
    def recent(names: String*) = ConfigHelper.updateRecentFiles(names.map(new File(_)).asJava)
    recent("a", "b")
    // Worked example: [c, a] followed by the stored [c, a, b]... more exactly, the stored [a, b]
    // gives c, a, a, b, and distinct makes it c, a, b.
    recent("c", "a")
    assertEquals(Seq("c", "a", "b").map(new File(_).getAbsolutePath), ConfigHelper.getRecentFiles.asScala)
    // Twelve new names come first and the list keeps ten of them, so it holds 1 to 10, and the
    // older a, b and c are dropped.
    recent((1 to 12).map(_.toString): _*)
    assertEquals((1 to 10).map(i => new File(i.toString).getAbsolutePath), ConfigHelper.getRecentFiles.asScala)
    // the layouts without UI are in the file, to be edited there
    val text = new String(Files.readAllBytes(configFile.toPath), UTF_8)
    // The updates above stored the file, and config had already put in both layout defaults.
    assertTrue(text, text.contains("customCopyLayout=") && text.contains("ownLog4jPatternLayout="))

    // One bad value per key: an unknown charset, a non-number, a non-boolean, a layout entry with
    // no comma and a blank copy layout; the own log layout is valid.
    Files.write(configFile.toPath, asList("charset=NO-SUCH-CHARSET", "tableHeight=high", "wordwrap=maybe",
      "tableLayout.0=Time,80", "tableLayout.1=Message", "customCopyLayout= ", "ownLog4jPatternLayout=%m%n"), UTF_8)
    ConfigHelper.reload()
    assertEquals("UTF-8", ConfigHelper.getCharset)
    assertEquals(300, ConfigHelper.getTableHeight)
    assertFalse(ConfigHelper.isWordwrap)
    // One bad entry throws away the whole layout, not only that entry.
    assertTrue(ConfigHelper.getTableLayout.isEmpty)
    assertEquals("%d{ISO8601} [%t] %-5p %c %x - %m%n", ConfigHelper.getCustomCopyLayout)
    assertEquals("%m%n", ConfigHelper.ownLog4jPatternLayout)

    Files.write(configFile.toPath, asList("loadPath=x", "savePath=\\uZZZZ"), UTF_8)
    ConfigHelper.reload()
    assertNull(ConfigHelper.getLoadPath)
    assertTrue(ConfigHelper.getRecentFiles.isEmpty)
  }

  @Test def encodingMenuPicksTheCharsetForReadingAndTheNextStart(): Unit = {
    val frame = onEdt(new MainFrame())
    // Picking the item also changes the text of the separate menu that shows the current encoding.
    onEdt(item(frame, "Encoding", "ISO-8859-1").doClick())
    assertEquals("Encoding: ISO-8859-1", encodingInfo(frame).getText)
    val log = File.createTempFile("latin1", ".log")
    Files.write(log.toPath, "caf\u00e9".getBytes(ISO_8859_1))
    // The single ISO-8859-1 byte for the accented letter reads back as one char only if the reader
    // uses the charset chosen in the menu.
    val reader = new StoppableReader(log)
    val chars = new Array[Char](8)
    val read = reader.read(chars, 0, chars.length)
    reader.closeFile()
    log.delete()
    assertEquals("caf\u00e9", new String(chars, 0, read))
    onEdt(frame.dispose())

    // Rereads the file, so the new frame's selection can only come from what the menu stored.
    ConfigHelper.reload()
    val next = onEdt(new MainFrame())
    assertTrue(item(next, "Encoding", "ISO-8859-1").isSelected)
    assertEquals("Encoding: ISO-8859-1", encodingInfo(next).getText)
    onEdt(next.dispose())
  }

  /**
   * invokeAndWait runs body on the event thread and waits; the result is carried out through the
   * Option.
   */
  private def onEdt[T](body: => T): T = {
    var result: Option[T] = None
    SwingUtilities.invokeAndWait(() => result = Some(body))
    result.get
  }

  private def item(frame: JFrame, menu: String, text: String): JMenuItem =
    // Takes the first top-level menu with that text, then its first item with the given text; head
    // throws if either is missing.
    frame.getJMenuBar.getComponents.collect { case m: JMenu if m.getText == menu => m }.head
      .getMenuComponents.collect { case i: JMenuItem if i.getText == text => i }.head

  private def encodingInfo(frame: JFrame): JMenu =
    // Matches the menu whose text shows the current encoding, which is not the Encoding menu
    // itself.
    frame.getJMenuBar.getComponents.collect { case m: JMenu if m.getText.startsWith("Encoding:") => m }.head
}
