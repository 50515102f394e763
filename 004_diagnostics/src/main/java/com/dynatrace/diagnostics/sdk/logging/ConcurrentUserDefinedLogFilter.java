/*
 * Throttles only records that match a user-configured filter, keyed by that filter's own hash;
 * records that match no filter always pass. The first matching filter decides, and because the
 * filters sit in a HashSet, which one comes first when several match is not defined.
 */
package com.dynatrace.diagnostics.sdk.logging;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.LogRecord;

class ConcurrentUserDefinedLogFilter extends ConcurrentLogFilter {

	private final Set<ConfigurableLogFilter> userDefinedFilters;

	ConcurrentUserDefinedLogFilter(long interval, Set<ConfigurableLogFilter> userDefinedFilters, int maxSize, boolean onlyThrottledLevels) {
		super(interval, maxSize, onlyThrottledLevels);
		// Copied, so later changes to the builder's set do not reach this filter.
		this.userDefinedFilters = new HashSet<ConfigurableLogFilter>(userDefinedFilters);
	}

	@Override
	boolean checkLoggingRequiredAndAddRecord(LogRecord record, long currentTime) {
		boolean loggable = true;
		Throwable throwable = record.getThrown();
		Class<? extends Throwable> cls = throwable == null ? null : throwable.getClass();
		for (ConfigurableLogFilter filter : userDefinedFilters) {
			if (filter.matches(cls, record.getMessage(), record.getLevel())) {
				int hash = filter.createHash(record);
				Long lastLogTime = getLastLoggingTime(hash);

				return isLoggingRequired(lastLogTime, currentTime) && addFilteredLog(hash, lastLogTime, currentTime);
			}
		}
		return loggable;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clear() {
		// With no filters left, every later record matches nothing and passes.
		userDefinedFilters.clear();
		super.clear();
	}
}
