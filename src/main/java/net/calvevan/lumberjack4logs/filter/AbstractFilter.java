// SKELETON: compile-only placeholder, to be replaced by the real implementation.
package net.calvevan.lumberjack4logs.filter;

public abstract class AbstractFilter implements LoggingFilter {
    public void addLoggingFilterListener(LoggingFilterListener listener) {}
    public void removeLoggingFilterListener(LoggingFilterListener listener) {}
    protected void fireFilterChanged(Object source, boolean updating) {}
}
