package com.dynatrace.diagnostics.agent.shared;

/**
 * A measured value with its type: 7 an integral value (long), 4 a floating point value (double),
 * 0 no value.
 */
public class TypedMeasureValue {

	private byte type;
	private double doubleValue;
	private long longValue;

	public TypedMeasureValue(byte type) {
		this.type = type;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public double getDoubleValue() {
		return doubleValue;
	}

	public void setDoubleValue(double doubleValue) {
		this.doubleValue = doubleValue;
	}

	public long getLongValue() {
		return longValue;
	}

	public void setLongValue(long longValue) {
		this.longValue = longValue;
	}

	/**
	 * Back to no value: type 0 and both values 0.
	 */
	public void reset() {
		type = 0;
		doubleValue = 0;
		longValue = 0;
	}
}
