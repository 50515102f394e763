package com.dynatrace.diagnostics.core.datacenter.shared;

/**
 * State that a path keeps only while its events are correlated: the aggregation of the generic
 * counters its nodes send.
 */
public class ExecPathCorrelationHelper {

	private final GenericCounterAggregator counterAggregator = new GenericCounterAggregator();

	public GenericCounterAggregator getCounterAggregator() {
		return counterAggregator;
	}

	public void clear() {
		counterAggregator.clear();
	}
}
