/*
 * Describes a mutable reference to one measure, identified by three key ids (measure, metric and
 * metric group) and narrowed by agent name and host, application, collector, runtime id and tags.
 * The measure itself is read through getDataObjectReadOnly, or changed by committing the object
 * from getNewDataObjectForModification through commitNewDataObjectUntyped. A reference links to a
 * parent reference or parent key id and can produce lookup or dynamic copies. References are
 * compared with matches, matchesExact and the equals methods.
 */
package com.dynatrace.diagnostics.types.measure;

import com.dynatrace.diagnostics.types.purepath.BasicMeasureKey;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;

import java.util.Map;
import java.util.UUID;
import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.CoreMeasureReferenceInterface;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

/**
 * Reference to a measure of the given configuration type.
 */
public interface MeasureReferenceInterface<T> extends StatefulObjectInterface, CoreMeasureReferenceInterface<MeasureConfig> {

	/**
	 * This id, getMetricKeyId and getMetricGroupKeyId are the three values BasicMeasureKey copies
	 * in update and compares in equals; its toString prints them as group:metric:measure.
	 */
	String getKeyId();

	String getMetricKeyId();

	String getMetricGroupKeyId();

	BasicMeasureKey createBasicMeasureKey();

	MeasureReferenceInterface<?> getParentRef();

	void setParentRef(MeasureReferenceInterface<?> parentRef);

	boolean containsOthersSplitting();

	void removeSplittingProperties();

	String getParentKeyId();

	void setParentKeyId(String parentKeyId);

	/**
	 * Changing any of the three key ids leaves BasicMeasureKey objects made earlier from this
	 * reference holding the old ids, so a map keyed by them no longer finds it under the new ones.
	 */
	void setKeyId(String keyId);

	void setMetricKeyId(String metricKeyId);

	void setMetricGroupKeyId(String metricGroupKeyId);

	MeasureInterface<?> getMeasure();

	CoreMeasureInterface<MeasureConfig> getDataObjectReadOnly();

	/** A copy of the measure to change; the change counts once committed. */
	CoreMeasureInterface<MeasureConfig> getNewDataObjectForModification();

	void commitNewDataObjectUntyped(Object newObject);

	/** Whether baselines are calculated for the measure; false while the measure is not known. */
	default boolean isCalculateBaselines() {
		CoreMeasureInterface<?> measure = getDataObjectReadOnly();
		// The && stops at a null measure, so isCalculateBaselines is only called on a resolved
		// data object.
		return measure != null && measure.isCalculateBaselines();
	}

	Object getAdditionalMeasureKey();

	boolean isDynamic();

	boolean isConcrete();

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

	String stringify(boolean full);

	String getDisplayName(int flags);

	void makeConcrete();

	UUID getRevision();

	/**
	 * Unlike createParentForLookup and createMeasureForLookup, the result keeps this reference's
	 * type parameter T.
	 */
	MeasureReferenceInterface<T> cloneForNewDynamicMeasure();

	MeasureReferenceInterface<?> createParentForLookup();

	boolean matchesExact(MeasureReferenceInterface<?> other, boolean compareConfigs);

	boolean isUserdefined();

	boolean isErrorDetection();

	String getMetricSimpleDisplayName();

	MetricGroupReferenceInterface getMetricGroupReference();

	String getId();

	String getKeyIdExt();

	String getKeyIdExt(String keyId);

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
