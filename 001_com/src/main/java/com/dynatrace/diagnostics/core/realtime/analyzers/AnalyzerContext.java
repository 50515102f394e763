/*
 * Bundles the services an analyzer works with into one object: an aggregator, a limited
 * time-series record provider, a system id provider, a measure center and an RTA configuration.
 * MetricGroupContext adds a metric group reference on top of it, CallStackContext adds a call
 * stack on top of that, and AnalyzerContextBuilder chooses which of the three to create.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.rta.RTAConfig;
import com.dynatrace.diagnostics.core.common.SystemIdAware;

public class AnalyzerContext {
	
	private final Aggregator aggregator;
	private final LimitedTimeSeriesRecordProvider timeSeriesRecordProvider;
	private final SystemIdAware systemIdProvider;
	private final MeasureCenterInterface measureCenter;

	private RTAConfig rtaConfig;

	/**
	 * Stores each argument as given, with no null checks, so a context built directly may hold
	 * null for any service; only some builder setters reject null.
	 */
	public AnalyzerContext(final Aggregator aggregator, final LimitedTimeSeriesRecordProvider timeSeriesRecordProvider,
			final SystemIdAware systemIdProvider, final MeasureCenterInterface measureCenter,
			final RTAConfig rtaConfig) {
		this.aggregator = aggregator;
		this.timeSeriesRecordProvider = timeSeriesRecordProvider;
		this.systemIdProvider = systemIdProvider;
		this.measureCenter = measureCenter;
		this.rtaConfig = rtaConfig;
	}

	public Aggregator getAggregator() {
		return aggregator;
	}
	
	public LimitedTimeSeriesRecordProvider getTimeSeriesRecordProvider() {
		return timeSeriesRecordProvider;
	}
	
	public SystemIdAware getSystemIdProvider() {
		return systemIdProvider;
	}
	
	public MeasureCenterInterface getMeasureCenter() {
		return measureCenter;
	}

	public RTAConfig getRtaConfig() {
		return rtaConfig;
	}
}
