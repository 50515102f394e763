package com.dynatrace.diagnostics.types.measure;

import com.dynatrace.diagnostics.types.purepath.BasicMeasureKey;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;

import java.util.Map;
import com.dynatrace.diagnostics.global.MeasureType;

/**
 * Reference to a measure of the given configuration type.
 */
public interface MeasureReferenceInterface<T> {

	String getKeyId();

	String getMetricKeyId();

	String getMetricGroupKeyId();

	BasicMeasureKey createBasicMeasureKey();

	MeasureReferenceInterface<?> getParentRef();

	void setParentRef(MeasureReferenceInterface<?> parentRef);

	boolean containsOthersSplitting();

	String getParentKeyId();

	void setParentKeyId(String parentKeyId);

	void setKeyId(String keyId);

	void setMetricKeyId(String metricKeyId);

	void setMetricGroupKeyId(String metricGroupKeyId);

	MeasureInterface<T> getMeasure();

	MeasureInterface<T> getDataObjectReadOnly();

	boolean isDynamic();

	boolean isDynamicConfig();

	boolean isDynamicMonitorConfig();

	boolean isAggregated();

	boolean isApplicationAggregated();

	String getAgentHost();

	void setAgentHost(String agentHost);

	String getAgentName();

	void setAgentName(String agentName);

	String getApplication();

	void setApplication(String application);

	String getCollectorId();

	Map<String, Object> getTags();

	void setTags(Map<String, Object> tags);

	Object getTag(String name);

	int getRuntimeId();

	String getDisplayName();

	String stringify();

	MeasureReferenceInterface<T> cloneForNewDynamicMeasure();

	MeasureReferenceInterface<?> createParentForLookup();

	boolean matchesExact(MeasureReferenceInterface<?> other, boolean compareConfigs);

	boolean isUserdefined();

	boolean isErrorDetection();

	String getMetricSimpleDisplayName();

	MetricGroupReferenceInterface getMetricGroupReference();

	String getId();

	String getKeyIdExt();

	boolean isValid();

	boolean isAggregateGroups();

	boolean isDynamicConfigCompatible();

	void setCollectorId(String collectorId);

	void syncParentKeyId();

	String getNotLocalizedDisplayName();

	void setRuntimeId(int runtimeId);

	MeasureType getMeasureType();

	boolean matches(MeasureReferenceInterface<?> other, boolean compareConfigs);

	MeasureReferenceInterface<?> createMeasureForLookup();

	boolean equalsMetricKeyId(Object other);

	boolean equalsSecondaryKey(MeasureReferenceInterface<?> other);

	boolean isAgentSubDynamic();

	boolean matchesAgentHostExact(String agentName, String agentHost);
}
