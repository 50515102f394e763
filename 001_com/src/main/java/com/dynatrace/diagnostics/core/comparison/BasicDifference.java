/*
 * Stores a base value, a compare value and a distance exactly as passed to the constructor and
 * returns them unchanged through the Difference getters; nothing here computes or checks the
 * distance.
 */
package com.dynatrace.diagnostics.core.comparison;

/**
 * Basic implementation for differences.
 * 
 */
public class BasicDifference<ValueType> implements Difference<ValueType> {

	private ValueType base;
	private ValueType compare;
	private double distance;

	/**
	 * Basic constructor.
	 * 
	 * @param base
	 * @param compare
	 * @param distance
	 */
	public BasicDifference(ValueType base, ValueType compare, double distance) {
		this.base = base;
		this.compare = compare;
		this.distance = distance;
	}

	@Override
	public ValueType getBaseElement() {
		return base;
	}

	@Override
	public ValueType getCompareElement() {
		return compare;
	}

	@Override
	public double getDistance() {
		return distance;
	}
}
