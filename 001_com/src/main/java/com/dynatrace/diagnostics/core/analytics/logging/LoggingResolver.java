package com.dynatrace.diagnostics.core.analytics.logging;

/**
 * Maps a numeric severity of one logging API to its level name, and tells which class names belong
 * to that API.
 */
public interface LoggingResolver {

    /**
     * @param classname
     * @return true if this {@link LoggingResolver} can handle the given class
     */
    public boolean handlesClass(String classname);
    
    /**
     * @param severity
     * @return the severity as {@link String}
     */
    public String getLoggingLevelAsString(int severity);
}
