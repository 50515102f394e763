/*
 * Configures throttling on a named JDK logger through a fluent builder. Each throttle call adds
 * one filter rule to a set, while logInterval, maxSize, onlyThrottledLogLevels and disableIf set
 * global options. build installs a single concurrent filter on the logger and returns the logger
 * itself: a duplicate filter when no rule was added, otherwise a user-defined filter holding the
 * rules. Logger.getLogger hands out the shared logger for a name and setFilter replaces any
 * existing filter, so building affects every user of that logger name.
 */
package com.dynatrace.diagnostics.sdk.logging;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/*
 * usage:
 * builder: setup new throttled logger
 * 

  private static final Logger currentLog = 
         ThrottledLogger
               .builder("com.dynatrace.diagnostics.communication.cs.AdConnectionSupervisor")
               .throttle(Level.WARNING, java.net.SocketException.class)
               .throttle(Level.FINE, java.net.SocketException.class)
               .throttle(Level.INFO, java.net.SocketException.class)
               .build();  
 *
 */
public class ThrottledLogger{
	public static ThrottledLoggerBuilder builder(String className) {
		return new ThrottledLoggerBuilder(className);
	}

	public static class ThrottledLoggerBuilder {

		private Logger logger;
		private long interval = TimeUnit.MINUTES.toMillis(5L);
		/**
		 * Being a HashSet, this set does not preserve the order of the throttle calls.
		 */
		private final Set<ConfigurableLogFilter> filters = new HashSet<ConfigurableLogFilter>(8, 1.0F);
		private int maxSize = 100;
		private boolean disableThrottling;
		private ConcurrentLogFilter filter;
		private boolean onlyThrottledLevels = false;

		ThrottledLoggerBuilder(String className) {
			this.logger = Logger.getLogger(className);
		}

		/* ****************************************************************************
		 * methods to configure throttling, every call adds a log filter:
		 * throttle(throwable)
		 * throttle(level)
		 * throttle(level, throwable)
		 * throttle(level, regex)
		 * throttle(regex)
		 * throttle(regex, throwable)
		 * throttle(level, regex, throwable)
		 * ****************************************************************************/
		public ThrottledLoggerBuilder throttle(Class<? extends Throwable> throwable) {
			// The casts pick an overload, because a bare null would be ambiguous between the Level
			// and Pattern versions.
			throttle((Level) null, throwable);
			return this;
		}

		public ThrottledLoggerBuilder throttle(Level level, Class<? extends Throwable> throwable) {
			throttle(level, (Pattern) null, throwable);
			return this;
		}

		public ThrottledLoggerBuilder throttle(Pattern msgPattern, Class<? extends Throwable> throwable) {
			throttle((Level) null, msgPattern, throwable);
			return this;
		}

		public ThrottledLoggerBuilder throttle(Pattern msgPattern) {
			throttle((Level) null, msgPattern, null);
			return this;
		}

		public ThrottledLoggerBuilder throttleAccordingToRegex(String msgRegex) {
			// An invalid regex throws PatternSyntaxException here, during configuration rather
			// than while logging.
			throttle((Level) null, Pattern.compile(msgRegex), null);
			return this;
		}

		public ThrottledLoggerBuilder throttle(Level level) {
			throttle(level, (Pattern) null);
			return this;
		}

		public ThrottledLoggerBuilder throttle(Level level, Pattern logPattern) {
			throttle(level, logPattern, null);
			return this;
		}

		public ThrottledLoggerBuilder throttle(Level level, Pattern logPattern, Class<? extends Throwable> throwable) {
			filters.add(createLogFilter(level, logPattern, throwable));
			return this;
		}

		private static ConfigurableLogFilter createLogFilter(Level level, Pattern logPattern, Class<? extends Throwable> throwable) {
			// A null pattern yields a plain ConfigurableLogFilter and any other pattern a
			// PatternBasedLogFilter. Level and throwable pass through unchanged, null included.
			if (logPattern == null) {
				return new ConfigurableLogFilter(throwable, level);
			}
			return new PatternBasedLogFilter(throwable, logPattern, level);
		}


		/* ****************************************************************************
		 * set up global settings time interval
		 * ****************************************************************************/
		public ThrottledLoggerBuilder logInterval(long interval, TimeUnit unit) {
			// Stored in milliseconds: logInterval(30, SECONDS) gives 30000, and TimeUnit caps
			// overflow at Long.MAX_VALUE.
			this.interval = unit.toMillis(interval);
			return this;
		}
		
		public ThrottledLoggerBuilder maxSize(int maxSize) {
			this.maxSize = maxSize;
			return this;
		}
		
		public ThrottledLoggerBuilder onlyThrottledLogLevels() {
			this.onlyThrottledLevels = true;
			return this;
		}
		
		public ThrottledLoggerBuilder disableIf(boolean disablingCondition) {
			// The last call wins, so disableIf(false) after disableIf(true) turns throttling back
			// on.
			this.disableThrottling = disablingCondition;
			return this;
		}


		/* ****************************************************************************
		 * build logger -> sets the filter
		 * ****************************************************************************/
		public Logger build() {
			// When disabled, the logger gets no filter and the filter field is left untouched.
			if (disableThrottling) {
				return logger;
			}
			// Each build creates a fresh filter and replaces the logger's current one.
			this.filter = newLogFilter();
			logger.setFilter(this.filter);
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
