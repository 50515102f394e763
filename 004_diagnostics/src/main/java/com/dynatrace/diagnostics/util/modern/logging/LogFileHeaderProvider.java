package com.dynatrace.diagnostics.util.modern.logging;

/**
 * Gives the text written at the head of each log file.
 */
public interface LogFileHeaderProvider {

	/** Writes no header. */
	LogFileHeaderProvider DefaultLogFileHeaderProvider = new LogFileHeaderProvider() {
		@Override
		public String getHeader() {
			return "";
		}
	};

	String getHeader();
}
