package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;

import java.util.Map;

/**
 * A reference to a measure with the keys that tell it apart: parent measure, metric and metric
 * group, and for a measure split by agent, application or tags the agent, host, collector,
 * application and tags it stands for.
 */
public interface CoreMeasureReferenceInterface<T extends MeasureConfig> extends ReferenceObjectInterface<CoreMeasureInterface<T>> {

	String getParentKeyId();

	void setParentKeyId(String parentKeyId);

	String getMetricKeyId();

	String getMetricGroupKeyId();

	String getAgentName();

	String getAgentHost();

	String getCollectorId();

	String getApplication();

	Map<String, Object> getTags();

	String getMetricSimpleDisplayName();

	/**
	 * @return the measure, ready to be read
	 */
	CoreMeasureInterface<T> getPreparedDataObject();

	/**
	 * @return whether the other reference is this measure or a measure split from it (its parent key is this key)
	 */
	default boolean equalsInstanceOf(CoreMeasureReferenceInterface<?> other) {
		return equals(other) || (other != null && getKeyId() != null && getKeyId().equals(other.getParentKeyId()));
	}
}
