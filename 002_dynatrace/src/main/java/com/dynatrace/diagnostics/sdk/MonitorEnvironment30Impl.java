/*
 * Plugin environment for monitors that keeps two stores of measures: a list of configured measures
 * replaced through setMeasures, and a map of dynamic measures keyed by runtime id and tag map.
 * Both createDynamicMeasure variants build a tag map and pass it to getOrCreateDynamicMeasure,
 * which returns the stored measure for that key or clones the base measure, sets its value to -1
 * and stores it. Repeated calls with the same measure and tags therefore return the same object
 * until setMeasures clears both stores. applyHostServiceSpecificConfigs fills empty working
 * property values from an updated configuration.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.global.PluginInstanceConfig;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.pdk.MonitorEnvironment;
import com.dynatrace.diagnostics.pdk.MonitorMeasure;
import com.dynatrace.diagnostics.pdk.PluginEnvironment;
import com.dynatrace.diagnostics.sdk.scheduling.TaskFeedbackInterface;
import com.dynatrace.diagnostics.util.modern.MiniMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Monitoring Environment for version 3.0+.
 */
public class MonitorEnvironment30Impl extends PluginEnvironment30Impl implements  MonitorEnvironment {

	/**
	 * getMeasures and internalGetMeasures hand out this list itself, so callers share and can
	 * change it; getMonitorMeasures() returns a copy instead.
	 */
	private final List<MonitorMeasure30Impl> measures = new ArrayList<MonitorMeasure30Impl>();

	private final Map<MonitorMeasureKey, MonitorMeasure30Impl> dynamicMeasures = new HashMap<>();

	/**
	 * Creates a new environment.
	 *
	 * @param host the host
	 * @param pluginInstanceConfig the plugin instance configuration
	 * @param pluginConfig the plugin type configuration
	 * @param passwordsEncrypted whether passwords are encrypted
	 * @param taskFeedbackInterface the task feedback interface
	 */
	public MonitorEnvironment30Impl(final PluginEnvironment.Host host, final PluginInstanceConfig pluginInstanceConfig, final PluginTypeConfig pluginConfig,
			final boolean passwordsEncrypted, final TaskFeedbackInterface taskFeedbackInterface) {
		super(host, pluginInstanceConfig, pluginConfig, passwordsEncrypted, taskFeedbackInterface);
	}

	public List<MonitorMeasure30Impl> getMeasures() {
		return measures;
	}

	public Map<MonitorMeasureKey, MonitorMeasure30Impl> getDynamicMeasures() {
		return dynamicMeasures;
	}

	public Collection<MonitorMeasure30Impl> internalGetMeasures() {
		return measures;
	}

	public void setMeasures(final Collection<MonitorMeasure30Impl> newMeasures) {
		measures.clear();
		// Dynamic measures are dropped together with the configured ones, so clones made from the
		// previous set are not kept; a null argument leaves both stores empty.
		dynamicMeasures.clear();
		if (newMeasures != null) {
			measures.addAll(newMeasures);
		}
	}

	/**
	 * Copies non-empty, valid property values of the updated configuration into the working configuration
	 * where the working value is still empty.
	 *
	 * @param updatedPluginInstanceConfig the updated online plugin configuration
	 * @param updatedPluginConfig the updated online plugin type configuration
	 */
	public void applyHostServiceSpecificConfigs(final List<PluginPropertyInstanceConfig> updatedPluginInstanceConfig, final PluginTypeConfig updatedPluginConfig) {
		// Nothing is applied when the inherited working configuration is absent.
		if (workingPluginConfig == null) {
			return;
		}

		for (final PluginPropertyInstanceConfig propertyInstanceConfig : updatedPluginInstanceConfig) {
			// Null or empty incoming values never replace anything.
			if ((propertyInstanceConfig.getValue() == null) || (propertyInstanceConfig.getValue().isEmpty())) {
				continue;
			}
			final String key = propertyInstanceConfig.getKey();
			// apply onlineConfig, but only overwrite empty values
			if ((updatedPluginConfig.getPluginPropertyConfig(key) != null)
					&& (workingPluginConfig.getPluginPropertyConfig(key) != null)
					&& (updatedPluginConfig.getPluginPropertyConfig(key).checkValue(propertyInstanceConfig.getValue()))
					&& ((workingPluginConfig.getPluginPropertyConfig(key).getValue() == null) || (workingPluginConfig.getPluginPropertyConfig(key).getValue().isEmpty()))) {
				// Every condition must hold: the key is known in both configurations, the updated
				// property accepts the value, and the working value is null or empty. For example,
				// working "host" = "" with update "srv1" becomes "srv1", while working "host" =
				// "old" is kept.
				workingPluginConfig.getPluginPropertyConfig(key).setValue(propertyInstanceConfig.getValue());
			}
		}
	}

	/**
	 * Gets all measures with given metric name and group name
	 */
	@Override
	public Collection<MonitorMeasure> getMonitorMeasures(final String metricGroupName, final String metricName) {
		// Returns null, not an empty collection, when either name is null or empty.
		if ((metricGroupName == null) || (metricName == null) || (metricGroupName.length() == 0) || (metricName.length() == 0)) {
			return null;
		}
		final Collection<MonitorMeasure> result = new ArrayList<MonitorMeasure>();
		for (final MonitorMeasure30Impl monitorMeasure : measures) {
			// A measure without a group name matches any requested group; the metric name must
			// match exactly.
			if (((monitorMeasure.getMetricGroupName() == null) || metricGroupName.equals(monitorMeasure.getMetricGroupName())) && metricName.equals(monitorMeasure.getMetricName())) {
				result.add(monitorMeasure);
			}
		}
		return result;
	}

	@Override
	public Collection<MonitorMeasure> getMonitorMeasures() {
		return new ArrayList<MonitorMeasure>(measures);
	}

	public MonitorMeasure createDynamicMeasure(final MonitorMeasure monitorMeasure, final Map<String, String> dynamicProperties) {
		if (dynamicProperties == null) {
			throw new IllegalArgumentException("dynamicProperties must not be null");
		}
		// Copying into a new map means later changes to the caller's map cannot alter the stored
		// key.
		Map<String, Object> mapToUse = new HashMap<String, Object>(dynamicProperties);
		// The cast throws ClassCastException for measures that are not MonitorMeasure30Impl.
		return getOrCreateDynamicMeasure((MonitorMeasure30Impl) monitorMeasure, mapToUse);
	}

	@Override
	public MonitorMeasure createDynamicMeasure(final MonitorMeasure monitorMeasure, final String dynamicKey, final String dynamicValue) {
		if (dynamicKey == null || dynamicValue == null) {
			throw new IllegalArgumentException("neither dynamicKey nor dynamicValue must not be null");
		}

		// The key and value were checked above, so the tag map holds one non-null entry.
		Map<String, Object> mapToUse = new MiniMap<String, Object>();
		mapToUse.put(dynamicKey, dynamicValue);
		return getOrCreateDynamicMeasure((MonitorMeasure30Impl) monitorMeasure, mapToUse);
	}

	private MonitorMeasure getOrCreateDynamicMeasure(MonitorMeasure30Impl monitorMeasure, final Map<String, Object> tagsMap) {
		if (monitorMeasure == null) {
			throw new IllegalArgumentException("monitorMeasure must not be null");
		}

		// Two requests share a dynamic measure only when both the base measure's runtime id and
		// the tag maps are equal.
		final MonitorMeasureKey key = new MonitorMeasureKey(monitorMeasure.getRuntimeId(), tagsMap);
		MonitorMeasure30Impl dynamicMeasure = dynamicMeasures.get(key);
		if (dynamicMeasure == null) {
			dynamicMeasure = monitorMeasure.clone();
			// override the default value of a dynamic measure
			dynamicMeasure.setValue(-1);

			// and put it into the dynamic measure map
			this.dynamicMeasures.put(key, dynamicMeasure);
		}

		// The stored instance itself is returned, so values set on it are seen by every caller
		// using the same key.
		return dynamicMeasure;
	}
}
