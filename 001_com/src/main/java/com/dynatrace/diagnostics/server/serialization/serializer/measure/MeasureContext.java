package com.dynatrace.diagnostics.server.serialization.serializer.measure;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;

/**
 * The context the serializers of measures read with: the metric group factory that resolves the
 * metric groups of the measures read.
 */
public class MeasureContext {

	private final MetricGroupFactory metricGroupFactory;

	public MeasureContext(MetricGroupFactory metricGroupFactory) {
		this.metricGroupFactory = metricGroupFactory;
	}

	public MetricGroupFactory getMetricGroupfactory() {
		return metricGroupFactory;
	}
}
