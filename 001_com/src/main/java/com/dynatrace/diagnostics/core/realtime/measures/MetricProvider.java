package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.sdk.memento.MementoResolver;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

/**
 * The MetricProvider interface
 */
public interface MetricProvider extends MementoResolver<MetricReferenceInterface> {

	public MetricReferenceInterface getMetricByReference(MetricReferenceInterface metricRef);

	/**
	 * Adds the metric, or replaces an equal one already known.
	 */
	public void addOrReplace(MetricReferenceInterface metricRef);

	/**
	 * Returns the corresponding MetricGroupProvider of this MetricProvider
	 * @return the MetricGroupProvider
	 */
	public MetricGroupProvider getMetricGroupProvider();

	/**
	 * A measure template can be looked up either from a measure reference or from a metric
	 * reference.
	 */
	public MeasureReferenceInterface<?> getMeasureTemplate(MeasureReferenceInterface<?> metricRef);

	public MeasureReferenceInterface<?> getMeasureTemplate(MetricReferenceInterface metricRef);

	public void addDynamicMetricReference(MetricReferenceInterface metricRef);

	/**
	 * Returns if it should be logged when a measure that is needed to stored
	 * values is missing
	 * @return true if it should be logged, false if no log is needed
	 */
	public boolean isLogMissingMetrics();

}
