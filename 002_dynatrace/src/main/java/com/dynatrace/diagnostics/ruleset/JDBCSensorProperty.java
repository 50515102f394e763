package com.dynatrace.diagnostics.ruleset;

/**
 * Settings of the JDBC sensor.
 */
public class JDBCSensorProperty extends SensorProperty {

	private boolean enableAggregation;

	@Override
	public SensorPropertyType getType() {
		return SensorPropertyType.JDBCSensorProperty;
	}

	public boolean isEnableAggregation() {
		return enableAggregation;
	}

	public void setEnableAggregation(boolean enableAggregation) {
		this.enableAggregation = enableAggregation;
	}
}
