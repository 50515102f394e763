package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;


/**
 * Reference to a metric of a metric group.
 *
 * @param <T> the kind of measure the metric is measured by
 */
public interface MetricReferenceInterface<T> extends StatefulObjectInterface {

	String getSimpleDisplayNameForLocalizer();

	MetricGroupReferenceInterface getMetricGroupReference();

	void setMetricGroupReference(MetricGroupReferenceInterface metricGroupReference);

	boolean isTechnologyTypeSupported(byte technologyTypes);

	String getDisplayName();

	String getKeyId();

	void setDirty(boolean dirty);

	MetricInterface getDataObjectReadOnly();

	MetricReferenceInterface clone();
}
