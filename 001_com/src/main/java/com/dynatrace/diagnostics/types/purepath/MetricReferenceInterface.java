package com.dynatrace.diagnostics.types.purepath;

/**
 * Reference to a metric of a metric group.
 */
public interface MetricReferenceInterface {

	String getSimpleDisplayNameForLocalizer();

	MetricGroupReferenceInterface getMetricGroupReference();

	void setMetricGroupReference(MetricGroupReferenceInterface metricGroupReference);

	boolean isTechnologyTypeSupported(byte technologyTypes);

	String getDisplayName();

	String getKeyId();

	MetricInterface getDataObjectReadOnly();
}
