package com.dynatrace.diagnostics.util.modern.logging;

import java.util.logging.Level;

/**
 * The log level set for the logger of one resource (a logger name).
 */
public interface CustomLogProperty {

	String getResourceName();

	Level getLogLevel();
}
