package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Names a measure by its key ids alone (measure, parent, metric and metric group), without
 * holding the measure itself. Used where a configuration or a stored visit refers to a measure,
 * e.g. the conversion and visit tag measures of the user experience configuration.
 */
public class StaticMeasureKey implements Cloneable {

	private static final String MEMENTO_TYPE_ID = "staticmeasurekey";

	private static final String MEASURE_KEY_ID = "measureKeyId";
	private static final String PARENT_KEY_ID = "parentKeyId";
	private static final String METRIC_KEY_ID = "metricKeyId";
	private static final String METRIC_GROUP_KEY_ID = "metricGroupKeyId";

	private String measureKeyId;
	private String parentKeyId;
	private String metricKeyId;
	private String metricGroupKeyId;

	public StaticMeasureKey() {
	}

	public StaticMeasureKey(CoreMeasureReferenceInterface<?> measureReference) {
		this.measureKeyId = measureReference.getKeyId();
		this.parentKeyId = measureReference.getParentKeyId();
		this.metricKeyId = measureReference.getMetricKeyId();
		this.metricGroupKeyId = measureReference.getMetricGroupKeyId();
	}

	public String getMeasureKeyId() {
		return measureKeyId;
	}

	public String getParentKeyId() {
		return parentKeyId;
	}

	public String getMetricKeyId() {
		return metricKeyId;
	}

	public String getMetricGroupKeyId() {
		return metricGroupKeyId;
	}

	/**
	 * @return a memento named "staticmeasurekey" holding the key ids
	 */
	public MementoInterface saveState() {
		MementoInterface memento = new GenericMemento(MEMENTO_TYPE_ID);
		memento.putString(MEASURE_KEY_ID, measureKeyId);
		memento.putString(PARENT_KEY_ID, parentKeyId);
		memento.putString(METRIC_KEY_ID, metricKeyId);
		memento.putString(METRIC_GROUP_KEY_ID, metricGroupKeyId);
		return memento;
	}

	public void restoreState(MementoInterface memento) {
		measureKeyId = memento.getString(MEASURE_KEY_ID, null);
		parentKeyId = memento.getString(PARENT_KEY_ID, null);
		metricKeyId = memento.getString(METRIC_KEY_ID, null);
		metricGroupKeyId = memento.getString(METRIC_GROUP_KEY_ID, null);
	}

	/**
	 * @return the key ids of the given key as a map, as stored with a visit
	 */
	public static Map<String, Object> asPropertyMap(StaticMeasureKey key) {
		Map<String, Object> map = new HashMap<String, Object>(4);
		map.put(MEASURE_KEY_ID, key.measureKeyId);
		map.put(PARENT_KEY_ID, key.parentKeyId);
		map.put(METRIC_KEY_ID, key.metricKeyId);
		map.put(METRIC_GROUP_KEY_ID, key.metricGroupKeyId);
		return map;
	}

	/**
	 * The reverse of {@link #asPropertyMap(StaticMeasureKey)}; other entries of the map are ignored.
	 */
	public static StaticMeasureKey fromPropertyMap(Map<String, Object> map) {
		StaticMeasureKey key = new StaticMeasureKey();
		key.measureKeyId = (String) map.get(MEASURE_KEY_ID);
		key.parentKeyId = (String) map.get(PARENT_KEY_ID);
		key.metricKeyId = (String) map.get(METRIC_KEY_ID);
		key.metricGroupKeyId = (String) map.get(METRIC_GROUP_KEY_ID);
		return key;
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + (measureKeyId == null ? 0 : measureKeyId.hashCode());
		result = 31 * result + (parentKeyId == null ? 0 : parentKeyId.hashCode());
		result = 31 * result + (metricKeyId == null ? 0 : metricKeyId.hashCode());
		result = 31 * result + (metricGroupKeyId == null ? 0 : metricGroupKeyId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof StaticMeasureKey)) {
			return false;
		}
		StaticMeasureKey other = (StaticMeasureKey) obj;
		return equal(measureKeyId, other.measureKeyId) && equal(parentKeyId, other.parentKeyId)
				&& equal(metricKeyId, other.metricKeyId) && equal(metricGroupKeyId, other.metricGroupKeyId);
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public StaticMeasureKey clone() {
		try {
			return (StaticMeasureKey) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return measureKeyId + " (" + metricGroupKeyId + ":" + metricKeyId + ", parent " + parentKeyId + ")";
	}
}
