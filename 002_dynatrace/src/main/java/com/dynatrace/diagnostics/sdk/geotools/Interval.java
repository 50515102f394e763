package com.dynatrace.diagnostics.sdk.geotools;

/**
 * A closed range of values from min to max.
 */
public class Interval {

	private final double min;
	private final double max;

	public Interval(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	/** max minus min */
	public double getRange() {
		return max - min;
	}

	@Override
	public String toString() {
		return "[" + min + ", " + max + "]";
	}
}
