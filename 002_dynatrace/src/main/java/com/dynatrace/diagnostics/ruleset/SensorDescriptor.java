package com.dynatrace.diagnostics.ruleset;

/**
 * Names a sensor by its key and type.
 */
public class SensorDescriptor {

	private Sensor.SensorType sensorType;
	private String key;

	public SensorDescriptor(Sensor.SensorType sensorType, String key) {
		this.sensorType = sensorType;
		this.key = key;
	}

	public Sensor.SensorType getSensorType() {
		return sensorType;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
