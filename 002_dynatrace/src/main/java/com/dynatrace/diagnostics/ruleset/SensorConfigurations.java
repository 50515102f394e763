package com.dynatrace.diagnostics.ruleset;

import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The sensor configurations of an agent group.
 */
public class SensorConfigurations implements Cloneable {

	private static final String SENSOR_KEY = "sensor";
	private static final String KEY_KEY = "key";
	private static final String TYPE_KEY = "type";
	private static final String ENABLED_KEY = "enabled";
	private static final String CAPTURE_KEY = "capture";
	private static final String ORDER_KEY = "order";

	private List<SensorConfig> sensorConfigurations = new ArrayList<SensorConfig>();

	public List<SensorConfig> getSensorConfigurations() {
		return sensorConfigurations;
	}

	/**
	 * @return the configurations of sensors of the given type, in the order they were added;
	 *         <code>null</code> if there is none
	 */
	public List<SensorConfig> getSensorConfigurations(Sensor.SensorType sensorType) {
		List<SensorConfig> result = null;
		for (SensorConfig config : sensorConfigurations) {
			if (config.getSensorType() == sensorType) {
				if (result == null) {
					result = new ArrayList<SensorConfig>();
				}
				result.add(config);
			}
		}
		return result;
	}

	/**
	 * @return the configuration of the sensor of the given key, or <code>null</code>
	 */
	public SensorConfig getSensorConfiguration(String key) {
		for (SensorConfig config : sensorConfigurations) {
			if (key != null && key.equals(config.getKey())) {
				return config;
			}
		}
		return null;
	}

	public void addSensorConfiguration(SensorConfig config) {
		sensorConfigurations.add(config);
	}

	public void removeSensorConfiguration(SensorConfig config) {
		sensorConfigurations.remove(config);
	}

	/**
	 * @return bit i set if the i-th configuration of the sensor type of the given ordinal is
	 *         enabled (for the first 64 configurations of the type)
	 */
	public long getEnabledSensorBitMask(int sensorTypeOrdinal) {
		long mask = 0;
		int i = 0;
		for (SensorConfig config : sensorConfigurations) {
			if (config.getSensorType().ordinal() != sensorTypeOrdinal) {
				continue;
			}
			if (config.isEnabled() && i < 64) {
				mask |= 1L << i;
			}
			i++;
		}
		return mask;
	}

	/**
	 * Same as {@link #updateSensorConfigurations(Collection, boolean, boolean)} without adding
	 * enabled or disabling.
	 */
	public void updateSensorConfigurations(Collection<? extends SensorDescriptor> sensors) {
		updateSensorConfigurations(sensors, false, false);
	}

	/**
	 * Brings the configurations in line with the given sensors: each configuration takes the
	 * current descriptor of its sensor; a sensor without configuration gets one, enabled if
	 * addMissingRuleGroups is set; a configuration whose sensor is not given is disabled if
	 * disableUnknownRuleGroups is set, else kept as it is.
	 */
	public void updateSensorConfigurations(Collection<? extends SensorDescriptor> sensors, boolean addMissingRuleGroups,
			boolean disableUnknownRuleGroups) {
		Set<String> known = new HashSet<String>();
		for (SensorDescriptor sensor : sensors) {
			if (sensor == null || sensor.getKey() == null) {
				continue;
			}
			known.add(sensor.getKey());
			SensorConfig config = getSensorConfiguration(sensor.getKey());
			if (config != null) {
				config.setSensorDescriptor(sensor);
			} else {
				config = SensorConfig.createFrom(sensor);
				config.setEnabled(addMissingRuleGroups);
				config.setOrder(sensorConfigurations.size());
				sensorConfigurations.add(config);
			}
		}
		if (disableUnknownRuleGroups) {
			for (SensorConfig config : sensorConfigurations) {
				if (!known.contains(config.getKey())) {
					config.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Writes one child per configuration: key, sensor type, enabled, capture and order.
	 */
	public void saveState(MementoInterface memento) {
		for (SensorConfig config : sensorConfigurations) {
			MementoInterface child = memento.createChild(SENSOR_KEY);
			child.putString(KEY_KEY, config.getKey());
			child.putString(TYPE_KEY, config.getSensorType().name());
			child.putBoolean(ENABLED_KEY, config.isEnabled());
			child.putBoolean(CAPTURE_KEY, config.isCapture());
			child.putInteger(ORDER_KEY, config.getOrder());
		}
	}

	/**
	 * Reads the configurations {@link #saveState(MementoInterface)} wrote, replacing the present
	 * ones.
	 */
	public void restoreState(MementoInterface memento) {
		List<SensorConfig> restored = new ArrayList<SensorConfig>();
		MementoInterface[] children = memento.getChildren(SENSOR_KEY);
		if (children != null) {
			for (MementoInterface child : children) {
				SensorConfig config = new SensorConfig();
				config.setSensorDescriptor(new SensorDescriptor(Sensor.SensorType.valueOf(child.getString(TYPE_KEY, Sensor.SensorType.unknown.name())),
						child.getString(KEY_KEY, null)));
				config.setEnabled(child.getBoolean(ENABLED_KEY, false));
				config.setCapture(child.getBoolean(CAPTURE_KEY, true));
				config.setOrder(child.getInteger(ORDER_KEY, restored.size()));
				restored.add(config);
			}
		}
		sensorConfigurations = restored;
	}

	/**
	 * A copy with copies of all configurations.
	 */
	@Override
	public SensorConfigurations clone() {
		try {
			SensorConfigurations clone = (SensorConfigurations) super.clone();
			clone.sensorConfigurations = new ArrayList<SensorConfig>(sensorConfigurations.size());
			for (Iterator<SensorConfig> it = sensorConfigurations.iterator(); it.hasNext();) {
				clone.sensorConfigurations.add(it.next().clone());
			}
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
