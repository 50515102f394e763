package com.dynatrace.diagnostics.util.modern.logging;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;

/**
 * Creates the handlers of the root loggers.
 */
public final class LoggerSetup {

	public static final String LOG_FILE_EXTENSION = ".log";

	private LoggerSetup() {
	}

	/**
	 * Creates a rotating file handler "fileName.%u.%g.log" ("...log.html" for HTML) in the log
	 * directory, which is created if missing.
	 */
	public static Handler createFileHandler(LoggerConfiguration config) throws IOException {
		final String header = config.header == null ? "" : config.header.getHeader();
		final String logFileExt = config.htmlFormat ? LOG_FILE_EXTENSION + ".html" : LOG_FILE_EXTENSION;
		if (!config.logDir.exists()) {
			config.logDir.mkdirs();
		}
		File f = new File(config.logDir, config.fileName + ".%u.%g" + logFileExt);
		FileHandler fh = new FileHandler(f.getAbsolutePath(), config.maxBytes, config.maxFiles, config.isAppend);
		fh.setFormatter(new SingleLineFormatter() {
			@Override
			public String getHead(Handler h) {
				return header == null || header.isEmpty() ? "" : header + LINE_SEPARATOR;
			}
		});
		fh.setLevel(config.fileLevel);
		return fh;
	}
}
