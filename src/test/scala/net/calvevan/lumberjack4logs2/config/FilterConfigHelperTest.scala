/*
 * Drives MainFrame's filter menus and LogFrame's load and save methods on the event thread. It
 * compares filter files through parts: the trimmed text of every filterSet and every comboBox
 * element. The sample is loaded and saved again to get the form the program writes, and expected
 * values come from that form. answering runs a Swing timer that handles the file choosers and
 * closes the other dialogs. cleanUp disposes the frames, deletes the temporary directory, the
 * auto-saved file and the settings, and resets ConfigHelper.
 */
package net.calvevan.lumberjack4logs2.config

import java.awt.{Container, Window}
import java.io.File
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files

import javax.swing._
import javax.xml.parsers.DocumentBuilderFactory

import scala.collection.mutable

import net.calvevan.lumberjack4logs.{LogFrame, MainFrame}
import org.junit.Assert._
import org.junit.{After, Test}

class FilterConfigHelperTest {

  /**
   * JUnit 4 makes a new instance for each test, so every test gets its own directory.
   */
  private val dir = Files.createTempDirectory("filters").toFile
  /**
   * Relative to the working directory, where the auto-save method writes it.
   */
  private val autoSaved = new File("lumberjack4logs_FS_last.xml")
  private val frames = mutable.Buffer[MainFrame]()

  /**
   * Two sets, one whose message1 spans two lines and ends with a space. It also has combo items
   * for Thread, including worker, and for Unknown, which has no model and is dropped on load.
   */
  private val sample = write("sample.xml", """<lumberjack4logsFilter>
    |<filterSet><thread>main</thread><level>WARN</level><message1>two
    |lines </message1><message1Or>true</message1Or></filterSet>
    |<filterSet><partOfOrGroup>true</partOfOrGroup><logger>a.b</logger><loggerInverse>true</loggerInverse></filterSet>
    |<comboBox><name>Thread</name><item>main</item><item>worker</item></comboBox>
    |<comboBox><name>Unknown</name><item>x</item></comboBox>
    |</lumberjack4logsFilter>""".stripMargin)

  @After def cleanUp(): Unit = {
    onEdt(frames.foreach(_.dispose()))
    System.clearProperty(MainFrame.FILTER_PROP_NAME)
    dir.listFiles.foreach(_.delete())
    dir.delete()
    autoSaved.delete()
    new File("lumberjack4logs.properties").delete()
    ConfigHelper.reload()
  }

  @Test def saveFilterItemsWriteTheNamedParts(): Unit = {
    val main = start()
    // full holds the sets and combo boxes the program writes after loading the sample.
    val full = saved(main)
    write("a.log", "x\n")
    // A log file is loaded first, so the save choosers suggest names taken from it.
    answering(new File(dir, "a.log"))(menuItem(main, "File", "Load ...").doClick())
    // Each item's expected content: the current set is the first of the two, and Nil means no such
    // elements are in the file.
    for ((item, sets, combos) <- Seq(
      ("Save current filter set and all combo box items ...", full._1.take(1), full._2),
      ("Save current filter set ...", full._1.take(1), Nil),
      ("Save all filter sets and all combo box items ...", full._1, full._2),
      ("Save all filter sets ...", full._1, Nil),
      ("Save all combo box items ...", Nil, full._2))) {
      val target = new File(dir, "saved.xml")
      val suggested = answering(target)(menuItem(main, "Filter", "Save filter", item).doClick())
      // suggested holds the names the choosers showed before the test put in its own file.
      assertTrue(item + " suggests " + suggested, suggested.exists(_.startsWith("a.log_FS_")))
      assertEquals(item, (sets, combos), parts(target))
      target.delete()
    }
  }

  @Test def loadFilterItemsReadTheNamedParts(): Unit = {
    val file = sampleFile()
    // What a fresh frame saves, expected for the sets when an item doesn't load any.
    val empty = parts(savedFile(start()))
    // showing a loaded set puts its values into the combo boxes; "worker" comes from the file's items only
    for ((item, sets, combos) <- Seq(
      ("Load filter sets and combo box items ...", true, true),
      ("Load filter sets ...", true, false),
      ("Load combo box items ...", false, true))) {
      val main = start()
      answering(file)(menuItem(main, "Filter", "Load filter", item).doClick())
      val loaded = parts(savedFile(main))
      assertEquals(item, (if (sets) parts(file) else empty)._1, loaded._1)
      // A fresh frame's combo boxes don't contain worker, so it shows whether the file's comboBox
      // items were loaded.
      assertEquals(item, combos, loaded._2.exists(_.contains("worker")))
    }
    // a saved file brings back the same filter sets and combo box items
    val main = start()
    onEdt(selected(main).loadFiltersAndCombos(file, true, true))
    // The sample file was itself saved by the program, so identical bytes show that loading and
    // saving it again is stable.
    assertEquals(new String(Files.readAllBytes(file.toPath), UTF_8), new String(Files.readAllBytes(savedFile(main)), UTF_8))
    // the value as element text keeps lines and spaces
    assertTrue(parts(file)._1.head.contains("two\nlines "))
  }

  @Test def closingSavesAndAutoReloadBringsItBack(): Unit = {
    val first = start()
    val expected = saved(first)
    // Reached by reflection with setAccessible, as the frame's closing would call it.
    val autoSave = classOf[MainFrame].getDeclaredMethod("autoSaveAllFiltersAndCombos")
    autoSave.setAccessible(true)
    onEdt(autoSave.invoke(first))
    assertEquals(expected, parts(autoSaved))

    val second = start()
    onEdt(menuItem(second, "Filter", "Load filter", "Reload auto saved filter sets and combo box items").doClick())
    assertEquals(expected, parts(savedFile(second)))
    // Turns on auto reload and rereads the settings, so the next new frame must load the
    // auto-saved file by itself.
    onEdt(menuItem(second, "Filter", "Load filter", "Auto reload auto saved filter sets and combo box items").doClick())
    ConfigHelper.reload()
    assertEquals(expected, parts(savedFile(start())))
  }

  @Test def filterPropertyAndBrokenFiles(): Unit = {
    val file = sampleFile()
    // The filter file named by this property is loaded when a frame starts.
    System.setProperty(MainFrame.FILTER_PROP_NAME, file.getPath)
    val main = start()
    val expected = parts(file)
    assertEquals(expected, parts(savedFile(main)))
    System.setProperty(MainFrame.FILTER_PROP_NAME, new File(dir, "missing.xml").getPath)
    // A missing file leaves the new frame with only empty filter sets.
    assertTrue(selected(start()).areAllFilterSetsEmpty)

    // Truncated XML, a wrong root, and a valid empty set followed by an invalid boolean. Each must
    // show one dialog that is not a chooser and add nothing, not even the valid set.
    for (broken <- Seq("<lumberjack4logsFilter><filterSet>", "<other/>",
      "<lumberjack4logsFilter><filterSet/><filterSet><traceYes>maybe</traceYes></filterSet></lumberjack4logsFilter>")) {
      val dialogs = answering(null)(selected(main).loadFiltersAndCombos(write("broken.xml", broken), true, true))
      assertEquals(broken, Seq(""), dialogs)
      assertEquals(broken, expected, parts(savedFile(main)))
    }
  }

  private def start(): MainFrame = {
    val main = onEdt(new MainFrame())
    frames += main
    onEdt(main.showAt(0, 0, 1024, 768))
    // The event thread runs events in order, so waiting on an empty one lets every event queued
    // before it run first.
    onEdt(()) // the first LogFrame and the filters come in a later event
    main
  }

  /**
   * The selected internal frame is assumed to be a LogFrame.
   */
  private def selected(main: MainFrame) = main.getDesktopPane.getSelectedFrame.asInstanceOf[LogFrame]

  /** Loads the sample and returns the parts then saved. */
  private def saved(main: MainFrame) = {
    onEdt(selected(main).loadFiltersAndCombos(sample, true, true))
    parts(savedFile(main))
  }

  /** A file saved after loading the sample. */
  private def sampleFile(): File = {
    val main = start()
    saved(main)
    savedFile(main).toFile
  }

  private def savedFile(main: MainFrame) = {
    // Created inside dir, so cleanUp removes it.
    val file = File.createTempFile("saved", ".xml", dir)
    onEdt(selected(main).saveAllFiltersAndCombos(file, true, true))
    file.toPath
  }

  private def parts(path: java.nio.file.Path): (Seq[String], Seq[String]) = parts(path.toFile)

  /** The filter sets and the combo boxes of a filter file, as text. */
  private def parts(file: File): (Seq[String], Seq[String]) = {
    val root = DocumentBuilderFactory.newInstance.newDocumentBuilder.parse(file).getDocumentElement
    // Reads every element of that name, at any depth. Trimming removes the indentation at both
    // ends but keeps the inner whitespace of values.
    def texts(name: String) = {
      val nodes = root.getElementsByTagName(name)
      (0 until nodes.getLength).map(nodes.item(_).getTextContent.trim)
    }
    (texts("filterSet"), texts("comboBox"))
  }

  private def write(name: String, text: String): File = {
    val file = new File(dir, name)
    Files.write(file.toPath, text.getBytes(UTF_8))
    file
  }

  private def onEdt[T](body: => T): T = {
    var result: Option[T] = None
    SwingUtilities.invokeAndWait(() => result = Some(body))
    result.get
  }

  /**
   * Runs body on the event thread and answers its dialogs: a file chooser picks the file, any
   * other dialog is closed. Returns the names the choosers suggested ("" for another dialog).
   */
  private def answering(file: File)(body: => Unit): Seq[String] = {
    val seen = mutable.Buffer[String]()
    // Swing timers fire on the event thread, and a modal dialog runs its own event loop, so these
    // ticks still come while body waits on an open dialog.
    val timer = new Timer(100, _ => Window.getWindows.foreach {
      case dialog: JDialog if dialog.isShowing =>
        chooser(dialog) match {
          case Some(chooser) =>
            // Records the file the chooser had preselected, or "" if it had none, before putting
            // in the test's file.
            seen += Option(chooser.getSelectedFile).map(_.getName).getOrElse("")
            chooser.setSelectedFiles(Array(file))
            // Approving closes the chooser as if the user had confirmed it.
            chooser.approveSelection()
          case None =>
            seen += ""
            // Any other dialog, such as an error message, is closed and recorded as "".
            dialog.dispose()
        }
      case _ =>
    })
    timer.start()
    // The timer stops even if body throws.
    try onEdt(body) finally timer.stop()
    seen.toSeq
  }

  /**
   * Searches depth first; the iterator is lazy, so the search stops at the first chooser found.
   */
  private def chooser(container: Container): Option[JFileChooser] = container.getComponents.iterator.map {
    case chooser: JFileChooser => Some(chooser)
    case child: Container => chooser(child)
    case _ => None
  }.collectFirst { case Some(chooser) => chooser }

  private def menuItem(main: MainFrame, path: String*): JMenuItem =
    // The first text names a top-level menu, and each later text is looked up among the items of
    // the one before it, so every step but the last must be a JMenu.
    path.tail.foldLeft(main.getJMenuBar.getComponents.collect { case m: JMenu if m.getText == path.head => m: JMenuItem }.head) {
      (menu, text) => menu.asInstanceOf[JMenu].getMenuComponents.collect { case i: JMenuItem if i.getText == text => i }.head
    }
}
