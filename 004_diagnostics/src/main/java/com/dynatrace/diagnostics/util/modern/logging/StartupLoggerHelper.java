package com.dynatrace.diagnostics.util.modern.logging;

import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.SystemPropertyUtil;

import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides a helper method for creating a logger that should log startup messages to the console.
 */
@Deprecated
public abstract class StartupLoggerHelper {

	/**
	 * Logger name suffix for <code>createStartupLogger</code>
	 */
	static final String STARTUP = ".Startup";

	/**
	 * Creates and registers a logger. It uses the suffix <code>'.Startup'</code> and logs the information to the console.
	 * @param baseName the original logger name + <code>'.Startup'</code> = new name of the logger
	 * @param defaultLevel fall back log level when the console level system property is not set or unreadable
	 * @return logger created
	 */
	public static Logger createStartupLogger(String baseName, Level defaultLevel) {
		Logger startupLog = Logger.getLogger(baseName + STARTUP);
		// The logger has its own console handler, so parent handlers are off to avoid printing
		// twice.
		startupLog.setUseParentHandlers(false);
		Level levelFromSystemProperty = SystemPropertyUtil.getGenericSystemProperty(RootLogger.CONSOLE_LOGLEVEL, defaultLevel,
				LogUtil.LOG_LEVEL_PARSER);
		startupLog.setLevel(levelFromSystemProperty);
		// Uses a SysoutHandler when an ancestor already writes to System.out, keeping startup
		// output on that stream. Otherwise a plain ConsoleHandler writes to System.err.
		ConsoleHandler ch = hasSysoutAsParentHandler(startupLog) ? new RootLogger.SysoutHandler() : new ConsoleHandler();
		ch.setFormatter(new StartupLoggerFormater());
		// Overrides the level a SysoutHandler took from its debug property. Later changes to that
		// property still apply.
		ch.setLevel(levelFromSystemProperty);
		startupLog.addHandler(ch);
		return startupLog;
	}

	/**
	 * Checks if the provided startup logger has a {@link RootLogger.SysoutHandler} in its parent handler. Used to correctly register {@link Handler} in {@link StartupLoggerHelper}
	 * @param startupLog the logger whose parents are checked
	 * @return whether any parent logger has a {@link RootLogger.SysoutHandler}
	 */
	static boolean hasSysoutAsParentHandler(Logger startupLog) {
		// Walks every ancestor up to the unnamed logger.
		Logger currentLogger = startupLog.getParent();
		while (currentLogger != null) {
			Handler[] handlers = currentLogger.getHandlers();
			for (Handler handler : handlers) {
				if (handler instanceof RootLogger.SysoutHandler) {
					return true;
				}
			}
			currentLogger = currentLogger.getParent();
		}
		return false;
	}
}
