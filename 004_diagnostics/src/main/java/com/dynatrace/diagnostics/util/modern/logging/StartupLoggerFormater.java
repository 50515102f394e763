package com.dynatrace.diagnostics.util.modern.logging;

import java.util.logging.LogRecord;

/**
 * Formater which removes ".Startup" from a logger name.
 */
@Deprecated
public class StartupLoggerFormater extends SingleLineFormatter {

	/**
	 * Remove ".Startup" from the logger name.
	 */
	@Override
	protected String getLoggerName(LogRecord record) {
		String name = record.getLoggerName();
		int idx = name.lastIndexOf(StartupLoggerHelper.STARTUP);
		// The suffix must end the name and have something before it. "a.b.Startup" becomes "a.b",
		// while "x.Startup.y" is unchanged.
		if (idx > 0 && name.length() == idx + StartupLoggerHelper.STARTUP.length())
			return record.getLoggerName().substring(0, idx);
		return super.getLoggerName(record);
	}
}
