package com.dynatrace.diagnostics.ruleset;

/**
 * Settings of the JDBC sensor.
 */
public class JDBCSensorProperty extends SensorProperty {

	private boolean enableAggregation;
	/** whether the bind values of the statements are captured */
	private boolean enableBindValueCapturing;
	/** how many characters of a statement are captured */
	private short maxSQLStringLength;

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
