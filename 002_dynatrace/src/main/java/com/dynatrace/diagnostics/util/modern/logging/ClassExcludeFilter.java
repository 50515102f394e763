package com.dynatrace.diagnostics.util.modern.logging;

import java.util.HashSet;
import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class ClassExcludeFilter implements Filter {

	public void addExcludedClass(Class<?> clazz) {
		excludedClasses.add(clazz.getName());
	}

	/**
	 * Check if a given log record should be published.
	 * @param record a log record
	 * @return true if record should be published.
	 */
	public boolean isLoggable(LogRecord record) {
		// Only an exact logger-name match is excluded. A child such as "a.B.x" still passes when
		// only "a.B" is excluded.
		if (excludedClasses.contains(record.getLoggerName())) {
			return false;
		}
		return true;
	}

	private HashSet<String> excludedClasses = new HashSet<String>();
}
