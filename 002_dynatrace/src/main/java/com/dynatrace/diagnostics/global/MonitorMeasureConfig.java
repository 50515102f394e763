/*
 * Holds a monitor's ordered property items plus its schedule id, a subscribed flag and a metric
 * name, and moves them to and from a memento. saveState writes the three scalars as entries and
 * each item as a "property" child. restoreState reads the scalars back with their current values
 * as defaults and builds a new item list from the children. getConfigurationItem finds an item by
 * key, and clone gives the copy its own item objects.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The configuration a monitor measure is taken with: the monitor's properties, the schedule of the
 * monitor that delivers it, whether it is subscribed and the metric it belongs to. Saved as the
 * measure's "configuration" child.
 */
public class MonitorMeasureConfig extends MeasureConfig {

	private static final long serialVersionUID = 1L;

	public static final String MEMENTO_TYPE_ID = "configuration";

	private static final String MONITOR_SCHEDULE_ID_KEY = "monitorscheduleid";
	private static final String SUBSCRIBED_KEY = "subscribed";
	private static final String METRIC_NAME_KEY = "metricname";
	private static final String PROPERTY_KEY = "property";
	private static final String KEY_KEY = "key";
	private static final String VALUE_KEY = "value";
	private static final String OPTIONAL_KEY = "optional";

	/**
	 * One property of the monitor; an optional one may stay empty.
	 */
	public static class ConfigurationItem implements Serializable {

		private static final long serialVersionUID = 1L;

		private String key;
		private String value;
		private boolean optional;

		public ConfigurationItem(String key, String value, boolean optional) {
			this.key = key;
			this.value = value;
			this.optional = optional;
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public boolean isOptional() {
			return optional;
		}

		public void setOptional(boolean optional) {
			this.optional = optional;
		}
	}

	/**
	 * Items keep insertion order, and their keys are not checked for uniqueness.
	 */
	private List<ConfigurationItem> configurationItems = new ArrayList<ConfigurationItem>();
	private String monitorScheduleId;
	private boolean subscribed;
	/**
	 * This field has a setter but no getter. Its value otherwise only passes through saveState and
	 * restoreState.
	 */
	private String metricName;

	public List<ConfigurationItem> getConfigurationItems() {
		return configurationItems;
	}

	public void setConfigurationItems(List<ConfigurationItem> configurationItems) {
		this.configurationItems = configurationItems;
	}

	/**
	 * @return the item with the given key, <code>null</code> if there is none
	 */
	public ConfigurationItem getConfigurationItem(String key) {
		// Scans the list in order and returns the first match, so when keys repeat, the later
		// items are never found. A null key matches an item whose key is null.
		for (ConfigurationItem item : configurationItems) {
			if (key == null ? item.getKey() == null : key.equals(item.getKey())) {
				return item;
			}
		}
		return null;
	}

	public String getMonitorScheduleId() {
		return monitorScheduleId;
	}

	public void setMonitorScheduleId(String monitorScheduleId) {
		this.monitorScheduleId = monitorScheduleId;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public void setMetricName(String metricName) {
		this.metricName = metricName;
	}

	/**
	 * False: unlike the other configurations in this package, a monitor's value is not read per
	 * agent.
	 */
	@Override
	public boolean isAgentDependent() {
		return false;
	}

	@Override
	public MeasureConfigType getMeasureConfigType() {
		return MeasureConfigType.MonitorMeasureConfig;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// monitorScheduleId and metricName may be null. They are passed to the memento unchanged.
		memento.putString(MONITOR_SCHEDULE_ID_KEY, monitorScheduleId);
		memento.putBoolean(SUBSCRIBED_KEY, subscribed);
		memento.putString(METRIC_NAME_KEY, metricName);
		for (ConfigurationItem item : configurationItems) {
			MementoInterface child = memento.createChild(PROPERTY_KEY);
			child.putString(KEY_KEY, item.getKey());
			child.putString(VALUE_KEY, item.getValue());
			child.putBoolean(OPTIONAL_KEY, item.isOptional());
		}
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		monitorScheduleId = memento.getString(MONITOR_SCHEDULE_ID_KEY, monitorScheduleId);
		subscribed = memento.getBoolean(SUBSCRIBED_KEY, subscribed);
		metricName = memento.getString(METRIC_NAME_KEY, metricName);
		// The list is replaced rather than appended to, so items present before the restore are
		// dropped.
		configurationItems = new ArrayList<ConfigurationItem>();
		for (MementoInterface child : memento.getChildren(PROPERTY_KEY)) {
			// A child without a key gives a null key. A missing value gives "" and a missing flag
			// gives false.
			configurationItems.add(new ConfigurationItem(child.getString(KEY_KEY, null), child.getString(VALUE_KEY, ""),
					child.getBoolean(OPTIONAL_KEY, false)));
		}
	}

	@Override
	public MonitorMeasureConfig clone() {
		MonitorMeasureConfig clone = (MonitorMeasureConfig) super.clone();
		// Items are mutable, so each one is copied. The scalar fields come over through the
		// shallow MeasureConfig.clone.
		clone.configurationItems = new ArrayList<ConfigurationItem>(configurationItems.size());
		for (ConfigurationItem item : configurationItems) {
			clone.configurationItems.add(new ConfigurationItem(item.getKey(), item.getValue(), item.isOptional()));
		}
		return clone;
	}
}
