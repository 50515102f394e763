/*
 * Represents a measure a monitor plugin writes values into, identified by measure, metric and
 * metric group names plus a runtime id, with an optional MonitorMeasureConfig that supplies
 * parameters by name. saveState writes the names and runtime id under fixed memento keys and adds
 * the config as a child when present. restoreValidatedState reads them back, keeping current
 * values for absent keys. The measurement is excluded from the listed serializers and is not
 * saved, so only identity and configuration persist. clone copies the config deeply, and equals
 * and hashCode compare the config and the three names, not the runtime id or the measurement.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.global.CoreMeasureInterface;
import com.dynatrace.diagnostics.global.CoreMeasureReference;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.pdk.MonitorMeasure;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.logging.Logger;

/**
 * Monitor measure for Version 3.0.
 */
@SerializedBy({
		"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class MonitorMeasure30Impl extends AbstractStatefulObject implements MonitorMeasure {

	private static final Logger logger = Logger.getLogger(MonitorMeasure30Impl.class.getName());

	/**
	 * the memento type id.
	 */
	public static final String MEMENTO_TYPE_ID = "monitormeasure";
	// Memento keys; changing any of them stops existing mementos from restoring that field.
	private static final String MEASURE_NAME_KEY = "measurename";
	private static final String METRIC_NAME_KEY = "metricname";
	private static final String METRIC_GROUP_NAME_KEY = "metricgroupname";
	private static final String RUNTIME_ID_KEY = "runtimeid";

	private String metricName;
	private String measureName;
	private String metricGroupName;
	// Part of the dynamic-measure key in MonitorEnvironment30Impl, but ignored by equals and
	// hashCode.
	private int runtimeId;

	/**
	 * measurement value.
	 */
	@ExcludeFromSerializer({
			"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
			"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory",
			"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
	private Number measurement;

	/**
	 * the configuration of this measure.
	 */
	private MonitorMeasureConfig config;

	/**
	 * Creates an empty measure.
	 */
	public MonitorMeasure30Impl() {
	}

	// The config stays null when the reference has no data object.
	public MonitorMeasure30Impl(CoreMeasureReference<MonitorMeasureConfig> ref) {
		measureName = ref.getKeyId();
		metricName = ref.getMetricKeyId();
		metricGroupName = ref.getMetricGroupKeyId();
		runtimeId = ref.getRuntimeId();

		CoreMeasureInterface<MonitorMeasureConfig> dataObjectReadOnly = ref.getDataObjectReadOnly();
		if (dataObjectReadOnly != null) {
			this.config = dataObjectReadOnly.getConfig();
		}

		// getMeasurement reports null until setValue is called.
		measurement = null;
	}

	public static MonitorMeasure30Impl fromCoreMeasure(CoreMeasureReference<MonitorMeasureConfig> ref) {

		return new MonitorMeasure30Impl(ref);
	}

	@Override
	public String getMeasureName() {
		return measureName;
	}

	@Override
	public String getMetricName() {
		return metricName;
	}

	@Override
	public String getMetricGroupName() {
		return metricGroupName;
	}

	public int getRuntimeId() {
		return runtimeId;
	}

	/**
	 * get typeid.
	 */
	@Override
	public String getMementoTypeId() {
		return MonitorMeasure30Impl.MEMENTO_TYPE_ID;
	}

	public Number getMeasurement() {
		return measurement;
	}

	@Override
	public void setValue(double value) {
		// The double is boxed into a Double.
		this.measurement = value;
	}

	/**
	 * restore state.
	 */
	@Override
	protected void restoreValidatedState(final MementoInterface memento, final StatefulObjectCacheInterface objectCache) {
		// Each current field value serves as the default, so keys missing from the memento leave
		// that field unchanged.
		this.measureName = memento.getString(MonitorMeasure30Impl.MEASURE_NAME_KEY, this.measureName);
		this.metricName = memento.getString(MonitorMeasure30Impl.METRIC_NAME_KEY, this.metricName);
		this.metricGroupName = memento.getString(MonitorMeasure30Impl.METRIC_GROUP_NAME_KEY, this.metricGroupName);
		this.runtimeId = memento.getInteger(MonitorMeasure30Impl.RUNTIME_ID_KEY, this.runtimeId);

		// restore the monitor meaure config
		final MementoInterface configMemento = memento.getChild("configuration");
		// Without a configuration child the current config is kept. It may then be null,
		// in which case no metric name is written into it below.
		if (configMemento != null) {
			// Replaces the config with a fresh object restored from the child memento.
			this.config = objectCache.restoreObjectState(configMemento, new MonitorMeasureConfig());
		}
		// keep the config's metric name in sync with this measure
		if (this.config != null) {
			this.config.setMetricName(this.metricName);
		}
	}

	/**
	 * save state.
	 */
	@Override
	public void saveState(final MementoInterface memento, final MementoCacheInterface cache) {
		// The measurement is not written, so a restored measure starts without a value.
		memento.putString(MonitorMeasure30Impl.MEASURE_NAME_KEY, measureName);
		memento.putString(MonitorMeasure30Impl.METRIC_NAME_KEY, metricName);
		memento.putString(MonitorMeasure30Impl.METRIC_GROUP_NAME_KEY, metricGroupName);
		memento.putInteger(MonitorMeasure30Impl.RUNTIME_ID_KEY, runtimeId);

		if (this.config != null) {
			cache.addMementoChild(memento, this.config);
		}
	}

	/**
	 * get parameter.
	 */
	@Override
	public String getParameter(final String name) {
		// Requires a non-null config; returns null when no item has the given name.
		final MonitorMeasureConfig.ConfigurationItem configItem = this.config.getConfigurationItem(name);
		if (configItem == null) {
			return null;
		}
		return configItem.getValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MonitorMeasure30Impl clone() {
		// The superclass copy is shallow, so only the config is cloned separately; changes to the
		// clone's config then leave the original's untouched.
		final MonitorMeasure30Impl clone = (MonitorMeasure30Impl) super.clone();
		if (this.config != null) {
			clone.config = this.config.clone();
		}
		return clone;
	}

	/**
	 * Gets config.
	 * 
	 * @return the config
	 */
	public MonitorMeasureConfig getConfig() {
		return this.config;
	}

	/**
	 * Sets config.
	 * 
	 * @param config the config to set
	 */
	public void setConfig(MonitorMeasureConfig config) {
		this.config = config;
	}

	/**
	 * Sets metricName.
	 * 
	 * @param metricName the metricName to set
	 */
	public void setMetricName(String metricName) {
		this.metricName = metricName;
	}

	/**
	 * Sets measureName.
	 * 
	 * @param measureName the measureName to set
	 */
	public void setMeasureName(String measureName) {
		this.measureName = measureName;
	}

	/**
	 * Sets metricGroupName.
	 * 
	 * @param metricGroupName the metricGroupName to set
	 */
	public void setMetricGroupName(String metricGroupName) {
		this.metricGroupName = metricGroupName;
	}

	/**
	 * Sets runtimeId.
	 * 
	 * @param runtimeId the runtimeId to set
	 */
	public void setRuntimeId(int runtimeId) {
		this.runtimeId = runtimeId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same four fields as equals, leaving out runtimeId and measurement, which keeps
		// equal measures' hashes equal.
		result = prime * result + ((this.config == null) ? 0 : this.config.hashCode());
		result = prime * result + ((this.measureName == null) ? 0 : this.measureName.hashCode());
		result = prime * result + ((this.metricGroupName == null) ? 0 : this.metricGroupName.hashCode());
		result = prime * result + ((this.metricName == null) ? 0 : this.metricName.hashCode());
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison, so an instance never equals an instance of a subclass.
		if (getClass() != obj.getClass()) {
			return false;
		}
		MonitorMeasure30Impl other = (MonitorMeasure30Impl) obj;
		if (this.config == null) {
			if (other.config != null) {
				return false;
			}
		} else if (!this.config.equals(other.config)) {
			return false;
		}
		if (this.measureName == null) {
			if (other.measureName != null) {
				return false;
			}
		} else if (!this.measureName.equals(other.measureName)) {
			return false;
		}
		if (this.metricGroupName == null) {
			if (other.metricGroupName != null) {
				return false;
			}
		} else if (!this.metricGroupName.equals(other.metricGroupName)) {
			return false;
		}
		if (this.metricName == null) {
			if (other.metricName != null) {
				return false;
			}
		} else if (!this.metricName.equals(other.metricName)) {
			return false;
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Joins the metric and group names, for example "cpu@system"; null fields print as "null".
		return this.metricName + '@' + this.metricGroupName;
	}
}
