/*
 * Collects context values through chained setters, each returning the builder, and then creates
 * one of three context types. build() gives a plain AnalyzerContext, buildMetricGroupContext()
 * adds the metric group reference, and buildCallStackContext() adds both the reference and the
 * call stack. The build methods check that no value set on the builder would be silently dropped
 * by the chosen type. The builder keeps its values after building, so each later build hands out
 * the same service objects.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.rta.DynamicRTAConfig;
import com.dynatrace.diagnostics.server.shared.rta.RTAConfig;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.google.common.base.Verify;

import java.util.Objects;

public class AnalyzerContextBuilder {

	private Aggregator aggregator;
	private LimitedTimeSeriesRecordProvider timeSeriesRecordProvider;
	private SystemIdAware systemIdProvider;
	private MeasureCenterInterface measureCenter;

	private MetricGroupReferenceInterface metricGroupReference;
	private ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> callStack;

	private RTAConfig rtaConfig;

	/**
	 * Will only return an AnalyzerContext if both metricGroupReference and callStack are null (which both are used by MetricGroup- and CallStackContext).
	 * Otherwise use buildCallStackContext() / buildMetricGroupContext() instead
	 */
	public AnalyzerContext build() {
		// Verify.verify throws a VerifyException when its condition is false. Because
		// setMetricGroupReference rejects null, a reference cannot be unset once given, so build()
		// fails from then on and only the other two build methods work.
		Verify.verify(metricGroupReference == null, "metricGroupReference is set, but not used");
		Verify.verify(callStack == null, "callstack is set, but not used");

		return new AnalyzerContext(aggregator, timeSeriesRecordProvider, systemIdProvider, measureCenter, rtaConfig);
	}

	/**
	 * Nothing is verified here, because this type carries every value the builder holds; the
	 * metric group reference and the call stack may still be null if they were never set.
	 */
	public CallStackContext buildCallStackContext() {
		return new CallStackContext(aggregator, timeSeriesRecordProvider, systemIdProvider, measureCenter, rtaConfig,
				metricGroupReference, callStack);
	}

	public MetricGroupContext buildMetricGroupContext() {
		// The metric group reference is not checked, so a MetricGroupContext with a null reference
		// is allowed, as fromContext also produces.
		Verify.verify(callStack == null, "callstack is set, but not used");
		return new MetricGroupContext(aggregator, timeSeriesRecordProvider, systemIdProvider, measureCenter, rtaConfig, metricGroupReference);
	}

	public AnalyzerContextBuilder setSystemIdProvider(SystemIdAware systemIdProvider) {
		this.systemIdProvider = Objects.requireNonNull(systemIdProvider, "systemIdProvider");
		return this;
	}

	/**
	 * Only a DynamicRTAConfig is accepted, although the field and the contexts store the wider
	 * RTAConfig type.
	 */
	public AnalyzerContextBuilder setRtaConfig(DynamicRTAConfig rtaConfig) {
		this.rtaConfig = Objects.requireNonNull(rtaConfig, "rtaConfig");
		return this;
	}

	public AnalyzerContextBuilder setAggregator(Aggregator aggregator) {
		// Unlike the system id, time-series and RTA config setters, this setter and
		// setMeasureCenter accept null.
		this.aggregator = aggregator;
		return this;
	}

	public AnalyzerContextBuilder setTimeSeriesRecordProvider(LimitedTimeSeriesRecordProvider timeSeriesRecordProvider) {
		this.timeSeriesRecordProvider = Objects.requireNonNull(timeSeriesRecordProvider, "timeSeriesRecordProvider");
		return this;
	}

	public AnalyzerContextBuilder setMeasureCenter(MeasureCenterInterface measureCenter) {
		this.measureCenter = measureCenter;
		return this;
	}

	public AnalyzerContextBuilder setCallStack(ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> callStack) {
		// A null stack is accepted and leaves the builder free to call build() or
		// buildMetricGroupContext() again.
		this.callStack = callStack;
		return this;
	}

	public AnalyzerContextBuilder setMetricGroupReference(MetricGroupReferenceInterface metricGroupReference) {
		this.metricGroupReference = Objects.requireNonNull(metricGroupReference, "metricGroupReference");
		return this;
	}

}
