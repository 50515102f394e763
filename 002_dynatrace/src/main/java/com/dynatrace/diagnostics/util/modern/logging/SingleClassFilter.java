/*
 * Passes a log record only when its logger name exactly equals one class's full name.
 */
package com.dynatrace.diagnostics.util.modern.logging;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class SingleClassFilter implements Filter {

	private String filter;

	public SingleClassFilter(Class<?> clazz) {
		// Refused up front so the name to compare is never null.
		if (clazz == null) {
			throw new IllegalArgumentException("class should not be null");
		}
		this.filter = clazz.getName();
	}

	public boolean isLoggable(LogRecord record) {
		return record.getLoggerName().equals(filter);
	}
}
