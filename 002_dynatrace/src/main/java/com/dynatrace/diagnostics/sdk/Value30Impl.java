package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.Value;

/**
 * A measured or threshold value with the short name of its unit; NaN if there is none.
 */
public class Value30Impl implements Value {

	private final double value;
	private final String unit;

	/** No value. */
	public Value30Impl() {
		this(Double.NaN, null);
	}

	public Value30Impl(double value, String unit) {
		this.value = value;
		this.unit = unit;
	}

	@Override
	public double getValue() {
		return value;
	}

	public String getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		return Double.isNaN(value) ? "-" : value + (unit == null ? "" : " " + unit);
	}
}
