/*
 * Wraps a compiled pattern that must match the whole string and reports every attempt to the
 * monitor: beforeMatches first, then either afterMatches with the result or afterMatchesException
 * before the exception is rethrown.
 */
package com.dynatrace.diagnostics.sdk.string;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches the whole value against a compiled pattern and reports each execution to the performance monitor.
 */
class RegexMatchesStringOperation implements MatchesStringOperation {

	private final Pattern pattern;
	private final RegExPerformanceMonitorInterface performanceMonitor;
	/**
	 * Created on the first execute and reset for each later string, so one Matcher object serves
	 * every call on this instance.
	 */
	private Matcher matcher;

	RegexMatchesStringOperation(Pattern pattern, RegExPerformanceMonitorInterface performanceMonitor) {
		this.pattern = pattern;
		this.performanceMonitor = performanceMonitor;
	}

	@Override
	public boolean execute(String str) {
		performanceMonitor.beforeMatches(pattern.pattern(), str);
		try {
			if (matcher == null) {
				matcher = pattern.matcher(str);
			} else {
				matcher.reset(str);
			}
			boolean result = matcher.matches();
			performanceMonitor.afterMatches(pattern.pattern(), str, result);
			return result;
		} catch (RuntimeException e) {
			performanceMonitor.afterMatchesException(pattern.pattern(), str, e);
			throw e;
		}
	}
}
