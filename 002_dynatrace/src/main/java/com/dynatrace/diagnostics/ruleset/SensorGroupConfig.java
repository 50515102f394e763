package com.dynatrace.diagnostics.ruleset;

/**
 * A sensor group of a system profile and the sensor that holds its rules.
 */
public class SensorGroupConfig {

	private Sensor.SensorType sensorType;
	private Sensor instrumentationRuleset;

	public SensorGroupConfig() {
		this(Sensor.SensorType.unknown);
	}

	public SensorGroupConfig(Sensor.SensorType sensorType) {
		this.sensorType = sensorType;
	}

	public Sensor.SensorType getSensorType() {
		return sensorType;
	}

	public Sensor getInstrumentationRuleset() {
		return instrumentationRuleset;
	}

	public void setInstrumentationRuleset(Sensor instrumentationRuleset) {
		this.instrumentationRuleset = instrumentationRuleset;
	}
}
