package com.dynatrace.diagnostics.sdk.logging;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Logs through the logger of a class and suppresses a record of a level up to a given level when the
 * same record (level, message, exception class) was logged within the throttle interval. Records above
 * that level are always logged. Up to {@link Builder#consideredMessages(int)} records are remembered.
 */
public class ThrottlingLogger {

	private final Logger logger;
	private final Level throttleUpToLevel;
	private final ConcurrentLogFilter filter;

	private ThrottlingLogger(Logger logger, Level throttleUpToLevel, ConcurrentLogFilter filter) {
		this.logger = logger;
		this.throttleUpToLevel = throttleUpToLevel;
		this.filter = filter;
	}

	/**
	 * @return a builder for a throttling logger that logs through the logger named after the calling class
	 */
	public static Builder useLoggerOfThisClass() {
		String caller = StackWalker.getInstance().walk(frames -> frames.skip(1).findFirst()).get().getClassName();
		return new Builder(Logger.getLogger(caller));
	}

	public static class Builder {

		private final Logger logger;
		// defaults as for ThrottledLogger: 5 minutes, 100 records
		private long interval = TimeUnit.MINUTES.toMillis(5);
		private int consideredMessages = 100;
		private Level throttleUpToLevel = Level.SEVERE;

		Builder(Logger logger) {
			this.logger = logger;
		}

		public Builder throttleInterval(long interval, TimeUnit unit) {
			this.interval = unit.toMillis(interval);
			return this;
		}

		/**
		 * Records of this level and lower levels are throttled.
		 */
		public Builder throttleUpToLevel(Level level) {
			this.throttleUpToLevel = level;
			return this;
		}

		public Builder consideredMessages(int consideredMessages) {
			this.consideredMessages = consideredMessages;
			return this;
		}

		public ThrottlingLogger create() {
			return new ThrottlingLogger(logger, throttleUpToLevel, new ConcurrentDuplicateLogFilter(interval, consideredMessages, false));
		}
	}

	public boolean isLoggable(Level level) {
		return logger.isLoggable(level);
	}

	public void log(Level level, String msg) {
		log(level, msg, null);
	}

	public void log(Level level, String msg, Throwable thrown) {
		if (!logger.isLoggable(level)) {
			return;
		}
		LogRecord record = new LogRecord(level, msg);
		record.setThrown(thrown);
		record.setLoggerName(logger.getName());
		record.setSourceClassName(logger.getName());
		if (level.intValue() <= throttleUpToLevel.intValue() && !filter.isLoggable(record)) {
			return;
		}
		logger.log(record);
	}

	/**
	 * Logs the message formatted with {@link String#format(String, Object...)}; the arguments are only
	 * formatted when the level is logged.
	 */
	public void logFormat(Level level, String format, Object... args) {
		if (logger.isLoggable(level)) {
			log(level, String.format(format, args));
		}
	}

	public void fine(String msg) {
		log(Level.FINE, msg);
	}

	public void info(String msg) {
		log(Level.INFO, msg);
	}

	public void warning(String msg) {
		log(Level.WARNING, msg);
	}
}
