package com.dynatrace.diagnostics.ruleset;

import java.util.ArrayList;
import java.util.List;

/**
 * The sensor configurations of an agent group.
 */
public class SensorConfigurations {

	private final List<SensorConfig> sensorConfigurations = new ArrayList<SensorConfig>();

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

	public void addSensorConfiguration(SensorConfig config) {
		sensorConfigurations.add(config);
	}
}
