package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.core.ReferenceObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import org.apache.commons.lang3.builder.ToStringBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * A reference to a measure. A configured measure keeps its own key as parent key; a dynamic
 * measure (split from a configured one by agent, application or tags) has the key of its
 * configured measure as parent key and names the agent, host, collector, application and tags it
 * stands for. Tags are saved as text.
 */
public class CoreMeasureReference<T extends MeasureConfig> extends ReferenceObject<CoreMeasureInterface<T>> implements CoreMeasureReferenceInterface<T>,
		Comparable<CoreMeasureReference<?>> {

	public static final String MEMENTO_TYPE_ID = "measure";

	private static final String PARENT_KEY = "parentkeyid";
	private static final String METRIC_KEY = "metrickeyid";
	private static final String METRIC_GROUP_KEY = "metricgroupkeyid";
	private static final String AGENT_HOST_KEY = "agenthost";
	private static final String AGENT_NAME_KEY = "agentname";
	private static final String COLLECTOR_KEY = "collectorid";
	private static final String APPLICATION_KEY = "application";
	private static final String TAG_KEY = "tag";
	private static final String TAG_NAME_KEY = "name";
	private static final String TAG_VALUE_KEY = "value";

	private String parentKeyId;
	private String metricKeyId;
	private String metricGroupKeyId;
	private String agentHost;
	private String agentName;
	private String collectorId;
	// a measure reads over all applications unless it names one
	private String application = "";
	private Map<String, Object> tags;

	public CoreMeasureReference() {
	}

	public CoreMeasureReference(String keyId, CoreMeasureInterface<T> measure) {
		super(keyId, measure);
		this.parentKeyId = keyId;
	}

	public CoreMeasureReference(String keyId, CoreMeasureInterface<T> measure, String parentKeyId, String metricKeyId, String metricGroupKeyId,
			String agentHost, String agentName, String collectorId, String application, Map<String, Object> tags) {
		super(keyId, measure);
		this.parentKeyId = parentKeyId;
		this.metricKeyId = metricKeyId;
		this.metricGroupKeyId = metricGroupKeyId;
		this.agentHost = agentHost;
		this.agentName = agentName;
		this.collectorId = collectorId;
		this.application = application;
		this.tags = tags;
	}

	/**
	 * A reference to the given measure with the keys of the given reference.
	 */
	public CoreMeasureReference(CoreMeasureReferenceInterface<?> reference, CoreMeasureInterface<T> measure, UUID revision) {
		this(reference.getKeyId(), measure, reference.getParentKeyId(), reference.getMetricKeyId(), reference.getMetricGroupKeyId(),
				reference.getAgentHost(), reference.getAgentName(), reference.getCollectorId(), reference.getApplication(), reference.getTags());
		setRevision(revision);
	}

	/**
	 * A reference to the configured measure of a metric.
	 */
	public CoreMeasureReference(String keyId, String metricKeyId, String metricGroupKeyId, CoreMeasureInterface<T> measure, UUID revision) {
		this(keyId, measure);
		this.metricKeyId = metricKeyId;
		this.metricGroupKeyId = metricGroupKeyId;
		setRevision(revision);
	}

	@Override
	protected CoreMeasureInterface<T> createDataObjectInstance(MementoInterface memento) {
		return new CoreMeasure<T>();
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public String getParentKeyId() {
		return parentKeyId;
	}

	public void setParentKeyId(String parentKeyId) {
		this.parentKeyId = parentKeyId;
	}

	/**
	 * Makes the reference its own parent, as a configured measure is.
	 */
	public void syncParentKeyId() {
		parentKeyId = getKeyId();
	}

	@Override
	public String getMetricKeyId() {
		return metricKeyId;
	}

	public void setMetricKeyId(String metricKeyId) {
		this.metricKeyId = metricKeyId;
	}

	@Override
	public String getMetricGroupKeyId() {
		return metricGroupKeyId;
	}

	public void setMetricGroupKeyId(String metricGroupKeyId) {
		this.metricGroupKeyId = metricGroupKeyId;
	}

	@Override
	public String getAgentHost() {
		return agentHost;
	}

	public void setAgentHost(String agentHost) {
		this.agentHost = agentHost;
	}

	@Override
	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	@Override
	public String getCollectorId() {
		return collectorId;
	}

	public void setCollectorId(String collectorId) {
		this.collectorId = collectorId;
	}

	@Override
	public String getApplication() {
		return application;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	@Override
	public Map<String, Object> getTags() {
		return tags;
	}

	public void setTags(Map<String, Object> tags) {
		this.tags = tags;
	}

	/**
	 * @return the value of the tag, <code>null</code> if the reference has no such tag
	 */
	public Object getTag(String name) {
		return tags == null ? null : tags.get(name);
	}

	/**
	 * @return the metric key id
	 */
	@Override
	public String getMetricSimpleDisplayName() {
		return metricKeyId;
	}

	@Override
	public CoreMeasureInterface<T> getPreparedDataObject() {
		return getDataObjectReadOnly();
	}

	/**
	 * @return the first agent group the measure reads from, <code>null</code> without measure
	 */
	public AgentGroupReference getFirstSourceGroupId() {
		CoreMeasureInterface<T> measure = getDataObjectReadOnly();
		return measure == null ? null : measure.getFirstSourceGroupId();
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * @return whether the measure is read over all agents: as its measure says, or without
	 *         measure when the reference names no agent
	 */
	public boolean isAggregated() {
		CoreMeasureInterface<T> measure = getDataObjectReadOnly();
		return measure != null ? measure.isAggregated() : isEmpty(agentName) && isEmpty(agentHost);
	}

	/**
	 * @return whether the measure is read over all applications: as its measure says, or without
	 *         measure when the reference names no application
	 */
	public boolean isApplicationAggregated() {
		CoreMeasureInterface<T> measure = getDataObjectReadOnly();
		return measure != null ? measure.isApplicationAggregated() : isEmpty(application);
	}

	public boolean isAggregateGroups() {
		CoreMeasureInterface<T> measure = getDataObjectReadOnly();
		return measure != null && measure.isAggregateGroups();
	}

	/**
	 * @return whether the reference stands for a measure split from another one: its parent key
	 *         is not its own key, or it names an agent, host, collector, application or tags (as
	 *         a measure's lightweight identifier tells a dynamic measure)
	 */
	public boolean isDynamic() {
		return !isEmpty(parentKeyId) && !parentKeyId.equals(getKeyId()) || !isEmpty(agentName) || !isEmpty(agentHost)
				|| !isEmpty(collectorId) || !isEmpty(application) || tags != null && !tags.isEmpty();
	}

	/**
	 * @return whether the reference stands for a configured measure that is split per agent: not
	 *         dynamic itself, its measure not aggregated and no agent named
	 */
	public boolean isDynamicConfig() {
		return !isDynamic() && isDynamicConfigCompatible() && isEmpty(agentName) && isEmpty(agentHost);
	}

	/**
	 * @return whether the reference is a dynamic configuration of a monitor measure
	 */
	public boolean isDynamicMonitorConfig() {
		CoreMeasureInterface<T> measure = getDataObjectReadOnly();
		return isDynamicConfig() && measure.getMeasureType() == MeasureType.MonitorMeasure;
	}

	/**
	 * @return whether the measure may be split per agent: it has a measure that is not aggregated
	 */
	public boolean isDynamicConfigCompatible() {
		CoreMeasureInterface<T> measure = getDataObjectReadOnly();
		return measure != null && !measure.isAggregated();
	}

	/**
	 * @return whether the reference stands for a measure that is neither split nor split per agent
	 */
	public boolean isConcrete() {
		return !isDynamic() && !isDynamicConfig();
	}

	/**
	 * @return whether the reference has a key and a measure
	 */
	public boolean isValid() {
		return getKeyId() != null && getDataObjectReadOnly() != null;
	}

	protected ToStringBuilder toStringBuilder() {
		return new ToStringBuilder(this).append("keyId", getKeyId()).append("parentKeyId", parentKeyId).append("metricKeyId", metricKeyId)
				.append("metricGroupKeyId", metricGroupKeyId).append("agentName", agentName).append("agentHost", agentHost)
				.append("collectorId", collectorId).append("application", application).append("tags", tags);
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		super.saveState(memento, cache);
		// the type of the measure, which readers create before they restore the reference
		if (getDataObjectReadOnly() != null) {
			memento.putEnum(CoreMeasure.MEASURE_TYPE, getDataObjectReadOnly().getMeasureType());
		}
		memento.putString(PARENT_KEY, parentKeyId);
		memento.putString(METRIC_KEY, metricKeyId);
		memento.putString(METRIC_GROUP_KEY, metricGroupKeyId);
		memento.putString(AGENT_HOST_KEY, agentHost);
		memento.putString(AGENT_NAME_KEY, agentName);
		memento.putString(COLLECTOR_KEY, collectorId);
		memento.putString(APPLICATION_KEY, application);
		if (tags != null) {
			for (Map.Entry<String, Object> tag : tags.entrySet()) {
				MementoInterface child = memento.createChild(TAG_KEY);
				child.putString(TAG_NAME_KEY, tag.getKey());
				child.putString(TAG_VALUE_KEY, tag.getValue() == null ? null : tag.getValue().toString());
			}
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		super.restoreValidatedState(memento, cache);
		parentKeyId = memento.getString(PARENT_KEY, parentKeyId);
		metricKeyId = memento.getString(METRIC_KEY, metricKeyId);
		metricGroupKeyId = memento.getString(METRIC_GROUP_KEY, metricGroupKeyId);
		agentHost = memento.getString(AGENT_HOST_KEY, agentHost);
		agentName = memento.getString(AGENT_NAME_KEY, agentName);
		collectorId = memento.getString(COLLECTOR_KEY, collectorId);
		application = memento.getString(APPLICATION_KEY, application);
		MementoInterface[] tagChildren = memento.getChildren(TAG_KEY);
		if (tagChildren != null && tagChildren.length > 0) {
			tags = new HashMap<String, Object>();
			for (MementoInterface child : tagChildren) {
				tags.put(child.getString(TAG_NAME_KEY, null), child.getString(TAG_VALUE_KEY, null));
			}
		}
	}

	/**
	 * A copy sharing the measure, with its own tags.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public CoreMeasureReference<T> clone() {
		CoreMeasureReference<T> clone = (CoreMeasureReference<T>) super.clone();
		if (tags != null) {
			clone.tags = new HashMap<String, Object>(tags);
		}
		return clone;
	}

	/**
	 * The keys besides its own that tell the measure: parent key, metric, metric group, agent,
	 * host, collector and application, a missing one read as empty (as a measure's lightweight
	 * identifier reads them).
	 */
	@Override
	public String[] getForeignKeys() {
		String[] keys = { parentKeyId, metricKeyId, metricGroupKeyId, agentName, agentHost, collectorId, application };
		for (int i = 0; i < keys.length; i++) {
			keys[i] = keys[i] == null ? "" : keys[i];
		}
		return keys;
	}

	/**
	 * Equal to a reference of its class with the same key, foreign keys and tags: a measure split
	 * per agent, application or tags is not its configured measure.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && compareForeignKeys((CoreMeasureReference<?>) obj) && Objects.equals(tags, ((CoreMeasureReference<?>) obj).tags);
	}

	@Override
	public int hashCode() {
		return super.hashCode() * 13 + hashCodeWithForeignKeys();
	}

	/**
	 * Orders by key id; references without key id come first.
	 */
	@Override
	public int compareTo(CoreMeasureReference<?> other) {
		String key = getKeyId();
		String otherKey = other.getKeyId();
		if (key == null) {
			return otherKey == null ? 0 : -1;
		}
		return otherKey == null ? 1 : key.compareTo(otherKey);
	}

	@Override
	public String toString() {
		return toStringBuilder().toString();
	}
}
