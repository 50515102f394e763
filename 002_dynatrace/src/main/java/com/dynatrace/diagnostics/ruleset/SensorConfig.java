package com.dynatrace.diagnostics.ruleset;

import java.util.ArrayList;
import java.util.List;

/**
 * How one sensor is configured for an agent group: its type and its properties.
 */
public class SensorConfig {

	private final Sensor.SensorType sensorType;
	private final List<SensorProperty> sensorProperties = new ArrayList<SensorProperty>();

	public SensorConfig(Sensor.SensorType sensorType) {
		this.sensorType = sensorType;
	}

	public Sensor.SensorType getSensorType() {
		return sensorType;
	}

	public List<SensorProperty> getSensorProperties() {
		return sensorProperties;
	}
}
