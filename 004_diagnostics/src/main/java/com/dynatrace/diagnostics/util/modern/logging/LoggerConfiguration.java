package com.dynatrace.diagnostics.util.modern.logging;

import java.io.File;
import java.util.logging.Level;

/**
 * The settings of a log file: where it lives, how it rotates and what it records.
 */
public class LoggerConfiguration {

	/** directory of the log file */
	public final File logDir;
	/** base name of the log file; no file is written when null */
	public final String fileName;
	public final boolean htmlFormat;
	/** maximal size of one file in bytes */
	public final int maxBytes;
	/** number of rotated files */
	public final int maxFiles;
	public final boolean isAppend;
	public final Level fileLevel;
	public final LogFileHeaderProvider header;

	public LoggerConfiguration(File logDir, String fileName, boolean htmlFormat, int maxBytes, int maxFiles, boolean isAppend, Level fileLevel,
			LogFileHeaderProvider header) {
		this.logDir = logDir;
		this.fileName = fileName;
		this.htmlFormat = htmlFormat;
		this.maxBytes = maxBytes;
		this.maxFiles = maxFiles;
		this.isAppend = isAppend;
		this.fileLevel = fileLevel;
		this.header = header;
	}
}
