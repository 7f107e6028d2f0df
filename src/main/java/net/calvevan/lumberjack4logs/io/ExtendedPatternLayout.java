// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.io;

import org.apache.log4j.PatternLayout;

public class ExtendedPatternLayout extends PatternLayout {
    public ExtendedPatternLayout(String pattern) { super(pattern); }
}
