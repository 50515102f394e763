/*
 * Holds a base value, a compare value and an integer distance, all fixed at construction;
 * getDistance returns that integer as a double.
 */
package com.dynatrace.diagnostics.core.comparison.util;

import com.dynatrace.diagnostics.core.comparison.Difference;

public class NumericDifference<ValueType> implements Difference<ValueType> {

	protected ValueType base;

	protected ValueType compare;

	protected int distance;

	/**
	 * ComparableValueComparator passes the raw compareTo result here, so the distance can be
	 * negative.
	 */
	NumericDifference(ValueType base, ValueType compare, int distance) {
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
