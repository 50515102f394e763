/*
 * Adds a metric group reference to the shared analyzer services. Its constructors either copy the
 * services from an existing context or take them one by one. CallStackContext builds on this class
 * by adding a call stack.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.rta.RTAConfig;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.core.common.SystemIdAware;

public class MetricGroupContext extends AnalyzerContext {

	private final MetricGroupReferenceInterface metricGroupReference;

	/**
	 * Reads the five services through the getters of ctx, so the new context shares the same
	 * service objects.
	 */
	public MetricGroupContext(final AnalyzerContext ctx, final MetricGroupReferenceInterface metricGroupReference) {
		this(ctx.getAggregator(), ctx.getTimeSeriesRecordProvider(), ctx.getSystemIdProvider(), ctx.getMeasureCenter(), ctx.getRtaConfig(), metricGroupReference);
	}

	public MetricGroupContext(final Aggregator aggregator, final LimitedTimeSeriesRecordProvider timeSeriesRecordProvider,
			final SystemIdAware systemIdProvider,
			final MeasureCenterInterface measureCenter, final RTAConfig rtaConfig,
			final MetricGroupReferenceInterface metricGroupReference) {
		super(aggregator, timeSeriesRecordProvider, systemIdProvider, measureCenter, rtaConfig);
		this.metricGroupReference = metricGroupReference;
	}

	/**
	 * Returns null for contexts made by fromContext or by a builder whose reference was never set.
	 */
	public MetricGroupReferenceInterface getMetricGroupReference() {
		return metricGroupReference;
	}

	/**
	 * Creates a context from the given one without a metric group reference.
	 */
	public static MetricGroupContext fromContext(final AnalyzerContext ctx) {
		// Passing null leaves getMetricGroupReference returning null. If ctx is a
		// MetricGroupContext or CallStackContext, its reference and call stack are not carried
		// over.
		return new MetricGroupContext(ctx, null);
	}
}
