package com.dynatrace.diagnostics.ruleset;

/**
 * Settings of the ADO.NET sensor.
 */
public class DotNetAdoSensorProperty extends SensorProperty {

	private boolean enableStatementAggregation;
	/** whether the bind values of the statements are captured */
	private boolean enableBindValueCapturing;
	/** how many characters of a statement are captured */
	private short maxSQLStringLength;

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

	public boolean isEnableBindValueCapturing() {
		return enableBindValueCapturing;
	}

	public void setEnableBindValueCapturing(boolean enableBindValueCapturing) {
		this.enableBindValueCapturing = enableBindValueCapturing;
	}

	public short getMaxSQLStringLength() {
		return maxSQLStringLength;
	}

	public void setMaxSQLStringLength(short maxSQLStringLength) {
		this.maxSQLStringLength = maxSQLStringLength;
	}
}
