/*
 * Converts filter sets and combo box items to one XML document and back. FIELDS is the one table
 * behind both directions: save writes one element per entry through its getter, and loadConfig
 * matches each child element of a filterSet against it by tag name and applies its setter. Loading
 * works in stages: parse, check the root, collect and validate every value, and collect the combo
 * items. Only then does it change the filter and the models, so a parse, root or value error
 * leaves them untouched. Every failure in either direction ends in showError, which logs it and
 * shows a dialog instead of throwing.
 */
package net.calvevan.lumberjack4logs2.config

import java.io.{File, FileOutputStream, IOException}

import javax.swing.JOptionPane
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.{OutputKeys, TransformerFactory}
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

import scala.jdk.CollectionConverters._

import net.calvevan.lumberjack4logs.HistoryComboBoxModel
import net.calvevan.lumberjack4logs.filter.{SimpleFilter, SimpleFilterSet}
import net.calvevan.lumberjack4logs.level.LevelWrapper
import org.apache.log4j.{Level, Logger}
import org.w3c.dom.{Element, Node}
import org.xml.sax.helpers.DefaultHandler

/**
 * Saves and loads filter sets and combo box items as an XML file (UTF-8, every value as element
 * text):
 * {{{
 * <lumberjack4logsFilter>
 *   <filterSet><partOfOrGroup>false</partOfOrGroup><level>INFO</level>...</filterSet>
 *   <comboBox><name>Thread</name><item>main</item>...</comboBox>
 * </lumberjack4logsFilter>
 * }}}
 * A null part is skipped. Nothing here throws: an error is logged and shown.
 */
object FilterConfigHelper {

  private val LOGGER = Logger.getLogger(getClass)

  /**
   * Checked on load; a file with any other root element, such as <other/>, is refused before
   * anything is read from it.
   */
  private val ROOT = "lumberjack4logsFilter"

  /** A value of a filter set, with its element name. */
  private case class Field(name: String, get: SimpleFilterSet => String, set: (SimpleFilterSet, String) => Unit,
                           valid: String => Boolean = _ => true)

  /**
   * Keeps the default check that accepts anything, so a text value is never refused on load; an
   * empty element gives the empty string.
   */
  private def text(name: String, get: SimpleFilterSet => String, set: (SimpleFilterSet, String) => Unit) = Field(name, get, set)

  /**
   * Saved through toString as true or false; on load, valid demands that toBooleanOption parses
   * the text, so a value such as "maybe" is refused during validation and v.toBoolean is never
   * reached with it.
   */
  private def flag(name: String, get: SimpleFilterSet => Boolean, set: (SimpleFilterSet, Boolean) => Unit) =
    Field(name, get(_).toString, (s, v) => set(s, v.toBoolean), _.toBooleanOption.isDefined)

  /**
   * On save, this order is the element order inside every filterSet. On load, the order comes from
   * the file, and an element missing from the file leaves that value as getNewFilterSet made it.
   */
  private val FIELDS = Seq(
    flag("partOfOrGroup", _.isPartOfOrGroup, _.setPartOfOrGroup(_)),
    text("level", _.getLevel.toString, (s, v) => s.setLevel(toLevel(v))),
    flag("levelInverse", _.isLevelInverse, _.setLevelInverse(_)),
    flag("levelSingle", _.isLevelSingle, _.setLevelSingle(_)),
    text("thread", _.getThread, _.setThread(_)),
    flag("threadInverse", _.isThreadInverse, _.setThreadInverse(_)),
    flag("threadRegExpr", _.isThreadRegExpr, _.setThreadRegExpr(_)),
    flag("threadCase", _.isThreadCase, _.setThreadCase(_)),
    text("logger", _.getLogger, _.setLogger(_)),
    flag("loggerInverse", _.isLoggerInverse, _.setLoggerInverse(_)),
    flag("loggerRegExpr", _.isLoggerRegExpr, _.setLoggerRegExpr(_)),
    flag("loggerCase", _.isLoggerCase, _.setLoggerCase(_)),
    text("context", _.getContext, _.setContext(_)),
    flag("contextInverse", _.isContextInverse, _.setContextInverse(_)),
    flag("contextRegExpr", _.isContextRegExpr, _.setContextRegExpr(_)),
    flag("contextCase", _.isContextCase, _.setContextCase(_)),
    text("message1", _.getMessage1, _.setMessage1(_)),
    flag("message1Inverse", _.isMessage1Inverse, _.setMessage1Inverse(_)),
    flag("message1RegExpr", _.isMessage1RegExpr, _.setMessage1RegExpr(_)),
    flag("message1Case", _.isMessage1Case, _.setMessage1Case(_)),
    flag("message1Or", _.isMessage1Or, _.setMessage1Or(_)),
    text("message2", _.getMessage2, _.setMessage2(_)),
    flag("message2Inverse", _.isMessage2Inverse, _.setMessage2Inverse(_)),
    flag("message2RegExpr", _.isMessage2RegExpr, _.setMessage2RegExpr(_)),
    flag("message2Case", _.isMessage2Case, _.setMessage2Case(_)),
    flag("message2Or", _.isMessage2Or, _.setMessage2Or(_)),
    text("message3", _.getMessage3, _.setMessage3(_)),
    flag("message3Inverse", _.isMessage3Inverse, _.setMessage3Inverse(_)),
    flag("message3RegExpr", _.isMessage3RegExpr, _.setMessage3RegExpr(_)),
    flag("message3Case", _.isMessage3Case, _.setMessage3Case(_)),
    flag("message3Or", _.isMessage3Or, _.setMessage3Or(_)),
    text("timeFrom", _.getTimeFrom, _.setTimeFrom(_)),
    flag("timeFromInverse", _.isTimeFromInverse, _.setTimeFromInverse(_)),
    flag("timeFromExclusive", _.isTimeFromExclusive, _.setTimeFromExclusive(_)),
    text("timeTo", _.getTimeTo, _.setTimeTo(_)),
    flag("timeToInverse", _.isTimeToInverse, _.setTimeToInverse(_)),
    flag("timeToExclusive", _.isTimeToExclusive, _.setTimeToExclusive(_)),
    text("location", _.getLocation, _.setLocation(_)),
    flag("locationInverse", _.isLocationInverse, _.setLocationInverse(_)),
    flag("locationRegExpr", _.isLocationRegExpr, _.setLocationRegExpr(_)),
    flag("locationCase", _.isLocationCase, _.setLocationCase(_)),
    flag("traceInverse", _.isTraceInverse, _.setTraceInverse(_)),
    flag("traceYes", _.isTraceYes, _.setTraceYes(_)),
    flag("traceMsg", _.isTraceMsg, _.setTraceMsg(_)))

  /** Saves the given filter set (if not null) and the combo box items (if not null). */
  def saveConfig(file: File, combos: java.util.Map[String, HistoryComboBoxModel], set: SimpleFilterSet): Unit =
    // A null set becomes an empty Seq, so the file then holds only the comboBox elements.
    save(file, combos, Option(set).toSeq)

  /** Saves all filter sets of the filter (if not null) and the combo box items (if not null). */
  def saveConfig(file: File, combos: java.util.Map[String, HistoryComboBoxModel], filter: SimpleFilter): Unit =
    // Reads the filter's sets by index, from 0 to getNumOfFilterSets - 1, in the filter's own
    // order.
    save(file, combos, Option(filter).toSeq.flatMap(f => (0 until f.getNumOfFilterSets).map(f.getFilterSet)))

  /**
   * Appends the file's filter sets to the filter (if not null) and adds its combo box items that
   * are missing to the models of the same name (if not null), without changing their selection.
   * The whole file is read before anything changes, so a broken file changes nothing.
   */
  def loadConfig(file: File, combos: java.util.Map[String, HistoryComboBoxModel], filter: SimpleFilter): Unit =
    try {
      val builder = DocumentBuilderFactory.newInstance.newDocumentBuilder
      // DefaultHandler ignores warnings and recoverable errors but throws on fatal ones, so
      // malformed XML still ends in the catch below.
      builder.setErrorHandler(new DefaultHandler)
      val root = builder.parse(file).getDocumentElement
      if (root.getTagName != ROOT) {
        throw new IOException("No <" + ROOT + "> root element")
      }
      // One list of (field, text) pairs for each filterSet. Child elements whose tag has no FIELDS
      // entry are dropped silently, and the text is kept untrimmed, so line breaks and trailing
      // spaces survive.
      val sets = children(root, "filterSet").map(set => children(set, null).flatMap { value =>
        FIELDS.find(_.name == value.getTagName).map(field => (field, value.getTextContent))
      })
      // Checks the values of all sets before any set is created, so a bad value in the second set
      // also stops the first one from being added.
      sets.flatten.find { case (field, value) => !field.valid(value) }.foreach { case (field, value) =>
        throw new IOException("Bad <" + field.name + ">: " + value)
      }
      // Pairs each comboBox's first name element with its item texts; a comboBox without a name
      // element gets a null name.
      val items = children(root, "comboBox").map(combo =>
        (children(combo, "name").map(_.getTextContent).headOption.orNull, children(combo, "item").map(_.getTextContent)))
      if (filter != null) {
        sets.foreach { values =>
          // Each stored set is appended as a new set of the filter; the filter's existing sets
          // stay as they were.
          val set = filter.getNewFilterSet
          values.foreach { case (field, value) => field.set(set, value) }
        }
      }
      if (combos != null) {
        // Skips names with no model of that name, such as Unknown in a file, and items the model
        // already has. Items go to the end, so the current selection stays. The check runs item by
        // item, so an item listed twice in the file is added once.
        for ((name, values) <- items; model <- Option(combos.get(name)); item <- values if model.getIndexOf(item) < 0) {
          model.insertElementAt(item, model.getSize)
        }
      }
      LOGGER.info("Loaded filter file " + file.getAbsolutePath)
    } catch {
      // Catches every exception, including parse, I/O and validation errors, and reports it with
      // its message and the file name.
      case e: Exception => showError("Could not load filter file \"" + file + "\": " + e.getMessage, "Error Reading File", e)
    }

  private def save(file: File, combos: java.util.Map[String, HistoryComboBoxModel], sets: Seq[SimpleFilterSet]): Unit =
    try {
      val doc = DocumentBuilderFactory.newInstance.newDocumentBuilder.newDocument
      // Creates an element, sets its text and appends it under parent. A null text leaves it
      // without a text child, which the containers below rely on.
      def add(parent: Node, name: String, text: String): Node = {
        val element = doc.createElement(name)
        element.setTextContent(text)
        parent.appendChild(element)
      }
      // The root is appended to the document node itself.
      val root = add(doc, ROOT, null)
      for (set <- sets) {
        val element = add(root, "filterSet", null)
        FIELDS.foreach(field => add(element, field.name, field.get(set)))
      }
      if (combos != null) {
        for (model <- combos.values.asScala) {
          val element = add(root, "comboBox", null)
          // The name is written as the model reports it, and loadConfig looks it up as a key of
          // the combos map, so the items only come back if each model's name equals its key.
          add(element, "name", model.getName)
          (0 until model.getSize).foreach(i => add(element, "item", model.getElementAt(i)))
        }
      }
      // Indenting adds whitespace text nodes between elements. children skips them on load, and
      // value elements have no child elements, so their text stays as written.
      val transformer = TransformerFactory.newInstance.newTransformer
      transformer.setOutputProperty(OutputKeys.INDENT, "yes")
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8")
      // Creates or overwrites the file, and closes it even when transform throws.
      val out = new FileOutputStream(file)
      try transformer.transform(new DOMSource(doc), new StreamResult(out)) finally out.close()
      LOGGER.info("Saved filter file " + file.getAbsolutePath)
    } catch {
      case e: Exception => showError("Could not save filter file \"" + file + "\": " + e.getMessage, "Error Writing File", e)
    }

  /** The child elements of the given name (any name for null). */
  private def children(parent: Element, name: String): Seq[Element] = {
    // Only Element nodes are kept; whitespace, text and comment nodes are skipped.
    val nodes = parent.getChildNodes
    (0 until nodes.getLength).map(nodes.item).collect {
      case element: Element if name == null || element.getTagName == name => element
    }
  }

  /**
   * Looks first among the levels LevelWrapper offers, compared by name. Otherwise log4j parses the
   * name and gives the lowest level for a name it doesn't know.
   */
  private def toLevel(name: String): Level =
    LevelWrapper.getPossibleLevels.find(_.toString == name).getOrElse(Level.toLevel(name, LevelWrapper.getLowestLevel))

  /**
   * Logs the stack trace first, then shows a modal dialog with no parent; the caller waits until
   * the dialog is closed.
   */
  private def showError(message: String, title: String, e: Exception): Unit = {
    LOGGER.error(message, e)
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE)
  }
}
