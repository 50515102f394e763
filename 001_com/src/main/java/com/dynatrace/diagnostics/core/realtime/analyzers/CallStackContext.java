/*
 * Extends the metric group context with the ExecPathStack that describes the current path of
 * subpaths and nodes. It is created either from an existing context or from the individual values
 * handed over by AnalyzerContextBuilder.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.rta.RTAConfig;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.core.common.SystemIdAware;

public class CallStackContext extends MetricGroupContext {

	/**
	 * The stack object is kept by reference and is changed by its pushes and pops, so an analyzer
	 * reading it sees the state at the time of the call, not at construction.
	 */
	private final ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> callStack;

	/**
	 * Copies the five services out of ctx through MetricGroupContext's copying constructor; any
	 * subclass data of ctx, such as its own call stack, is not carried over.
	 */
	public CallStackContext(final AnalyzerContext ctx, final MetricGroupReferenceInterface metricGroupReference,
			final ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> callStack) {
		super(ctx, metricGroupReference);
		this.callStack = callStack;
	}

	public CallStackContext(final Aggregator aggregator, final LimitedTimeSeriesRecordProvider timeSeriesRecordProvider,
			final SystemIdAware systemIdProvider, final MeasureCenterInterface measureCenter, final RTAConfig rtaConfig,
			final MetricGroupReferenceInterface metricGroupReference, final ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> callStack) {
		super(aggregator, timeSeriesRecordProvider, systemIdProvider, measureCenter, rtaConfig, metricGroupReference);
		this.callStack = callStack;
	}

	public ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> getCallStack() {
		return callStack;
	}

}
