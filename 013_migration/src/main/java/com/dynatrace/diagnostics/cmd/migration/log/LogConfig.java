package com.dynatrace.diagnostics.cmd.migration.log;

import java.util.logging.Level;

/**
 * Logging options. The no-argument form gives file-only logging at INFO.
 */
public class LogConfig {
	/** Flag to indicate whether logging should go not only into file, but also on console */
	private boolean logToConsole = false;
	
	/** Level to log */
	private Level level = Level.INFO;
	
	public LogConfig() {
		// nop
	}

	/**
	 * Specifies configuration settings for logging
	 * @param logToConsole true if logging should happen into console
	 * @param level to log
	 */
	public LogConfig(boolean logToConsole, Level level) {
		this.logToConsole = logToConsole;
		this.level = level;
	}

	public boolean isLogToConsole() {
		return logToConsole;
	}

	public Level getLevel() {
		return level;
	}
	
}
