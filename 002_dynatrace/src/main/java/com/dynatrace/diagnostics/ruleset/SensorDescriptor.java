/*
 * Holds what identifies and labels a sensor (type, key, description, group and technology bits),
 * each settable after construction; Sensor extends it, and SensorConfig reads these values through
 * it.
 */
package com.dynatrace.diagnostics.ruleset;

/**
 * Names a sensor by its key and type.
 */
public class SensorDescriptor {

	private Sensor.SensorType sensorType;
	/**
	 * Sensor configurations are looked up by this key; a null key makes a configuration invalid
	 * and matched by no lookup.
	 */
	private String key;
	private String description;
	private String group;
	/** the technology types the sensor is for, as bits of TechnologyType */
	private byte technologyType;

	/**
	 * Description and group start null, and the technology bits start at zero.
	 */
	public SensorDescriptor(Sensor.SensorType sensorType, String key) {
		this.sensorType = sensorType;
		this.key = key;
	}

	public Sensor.SensorType getSensorType() {
		return sensorType;
	}

	public void setSensorType(Sensor.SensorType sensorType) {
		this.sensorType = sensorType;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public byte getTechnologyType() {
		return technologyType;
	}

	public void setTechnologyType(byte technologyType) {
		this.technologyType = technologyType;
	}
}
