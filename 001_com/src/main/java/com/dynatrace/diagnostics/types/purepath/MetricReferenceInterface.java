package com.dynatrace.diagnostics.types.purepath;


/**
 * Reference to a metric of a metric group.
 *
 * @param <T> the kind of measure the metric is measured by
 */
public interface MetricReferenceInterface<T> {

	String getSimpleDisplayNameForLocalizer();

	MetricGroupReferenceInterface getMetricGroupReference();

	void setMetricGroupReference(MetricGroupReferenceInterface metricGroupReference);

	boolean isTechnologyTypeSupported(byte technologyTypes);

	String getDisplayName();

	String getKeyId();

	MetricInterface getDataObjectReadOnly();

	MetricReferenceInterface clone();
}
