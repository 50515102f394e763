/*
 * Configures a named JDK logger and installs a throttling filter on it. With no throttle rules the
 * filter suppresses duplicates; otherwise only records that match a rule are throttled. Builder
 * calls collect the rules, interval, size limit and switches, and build chooses the filter type
 * and sets it on the logger.
 */
package com.dynatrace.diagnostics.sdk.logging;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * <p>
 * Builds a {@link Logger} with a thread-safe filter throttling log records according to given configurations. <br/>
 * If no throttle conditions are configured, duplicate records are suppressed; the number of tracked records can be defined using
 * {@link ThrottledLoggerBuilder#maxSize(int)} (default 100).
 * </p>
 * <p>
 * A record that was already let through is suppressed until {@link ThrottledLoggerBuilder#logInterval(long, TimeUnit)} (5 minutes by default) has passed.
 * </p>
 */
@Deprecated
public class ThrottledLogger {

	public static ThrottledLoggerBuilder builder(String className) {
		return new ThrottledLoggerBuilder(className);
	}

	public static class ThrottledLoggerBuilder {

		private Logger logger;
		// default 5 minutes
		private long interval = TimeUnit.MINUTES.toMillis(5);
		private final Set<ConfigurableLogFilter> filters = new HashSet<ConfigurableLogFilter>(8, 1.0f);
		private int maxSize = 100;
		private boolean disableThrottling;
		private ConcurrentLogFilter filter;
		private boolean onlyThrottledLevels = false;

		ThrottledLoggerBuilder(String className) {
			// Logger.getLogger returns the single logger registered under this name, so build
			// replaces the filter for every user of that name.
			this.logger = Logger.getLogger(className);
		}

		public ThrottledLoggerBuilder throttle(Class<? extends Throwable> throwable) {
			// The cast selects the Level overload, since a bare null would be ambiguous between
			// throttle(Level, Class) and throttle(Pattern, Class).
			throttle((Level) null, throwable);
			return this;
		}

		public ThrottledLoggerBuilder throttle(Level level, Class<? extends Throwable> throwable) {
			throttle(level, (Pattern) null, throwable);
			return this;
		}

		public ThrottledLoggerBuilder throttle(Pattern msgPattern, Class<? extends Throwable> throwable) {
			throttle(null, msgPattern, throwable);
			return this;
		}

		public ThrottledLoggerBuilder throttle(Pattern msgPattern) {
			throttle(null, msgPattern, null);
			return this;
		}

		public ThrottledLoggerBuilder throttleAccordingToRegex(String msgRegex) {
			// Pattern.compile throws PatternSyntaxException here if the regex is invalid.
			throttle(null, Pattern.compile(msgRegex), null);
			return this;
		}

		public ThrottledLoggerBuilder throttle(Level level) {
			// The cast picks throttle(Level, Pattern) over throttle(Level, Class).
			throttle(level, (Pattern) null);
			return this;
		}

		public ThrottledLoggerBuilder throttle(Level level, Pattern logPattern) {
			throttle(level, logPattern, null);
			return this;
		}

		public ThrottledLoggerBuilder throttle(Level level, Pattern logPattern, Class<? extends Throwable> throwable) {
			// Rules accumulate, with each throttle call adding one.
			filters.add(createLogFilter(level, logPattern, throwable));
			return this;
		}

		private static ConfigurableLogFilter createLogFilter(Level level, Pattern logPattern, Class<? extends Throwable> throwable) {
			if (logPattern == null) {
				return new ConfigurableLogFilter(throwable, level);
			} else {
				return new PatternBasedLogFilter(throwable, logPattern, level);
			}
		}

		public ThrottledLoggerBuilder logInterval(long interval, TimeUnit unit) {
			// For example, 30 SECONDS becomes 30000; toMillis saturates at Long.MAX_VALUE rather
			// than overflowing.
			this.interval = unit.toMillis(interval);
			return this;
		}

		public ThrottledLoggerBuilder maxSize(int maxSize) {
			// Not checked here; a negative value fails when build creates the filter's queue.
			this.maxSize = maxSize;
			return this;
		}

		public ThrottledLoggerBuilder onlyThrottledLogLevels() {
			this.onlyThrottledLevels = true;
			return this;
		}

		public ThrottledLoggerBuilder disableIf(boolean disablingCondition) {
			// Overwrites any earlier call, so only the last condition counts.
			this.disableThrottling = disablingCondition;
			return this;
		}

		public Logger build() {
			if (disableThrottling) {
				// Nothing is installed, so whatever filter the logger already had stays in place.
				return logger;
			}
			// Each build creates a new filter with an empty history.
			filter = newLogFilter();
			logger.setFilter(filter);
			return logger;
		}

		private ConcurrentLogFilter newLogFilter() {
			return filters.isEmpty() ? new ConcurrentDuplicateLogFilter(interval, maxSize, onlyThrottledLevels)
					: new ConcurrentUserDefinedLogFilter(interval, filters, maxSize, onlyThrottledLevels);
		}

		ThrottledLogFilter getFilter() {
			return filter;
		}
	}

}
