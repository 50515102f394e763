package com.dynatrace.diagnostics.ruleset;

/**
 * Settings of the ADO.NET sensor.
 */
public class DotNetAdoSensorProperty extends SensorProperty {

	private boolean enableStatementAggregation;

	@Override
	public SensorPropertyType getType() {
		return SensorPropertyType.AdoDotNetSensorProperty;
	}

	public boolean isEnableStatementAggregation() {
		return enableStatementAggregation;
	}

	public void setEnableStatementAggregation(boolean enableStatementAggregation) {
		this.enableStatementAggregation = enableStatementAggregation;
	}
}
