// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.io;

public class ExtendedXMLLayout extends org.apache.log4j.xml.XMLLayout {
}
