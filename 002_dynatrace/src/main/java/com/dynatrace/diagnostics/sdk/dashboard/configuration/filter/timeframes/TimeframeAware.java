package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes;

/**
 * Something that covers a span of time, from its start to its end time (ms since 1970).
 */
public interface TimeframeAware {

	long getStartTime();

	long getEndTime();
}
