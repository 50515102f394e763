/*
 * Orders two Comparable values by their natural ordering. compare wraps both values with the raw
 * compareTo result, while distance returns the absolute value of that result, or Double.MAX_VALUE
 * when either side is null.
 */
package com.dynatrace.diagnostics.core.comparison.util;

import com.dynatrace.diagnostics.core.comparison.ValueComparator;

public class ComparableValueComparator<ValueType extends Comparable<ValueType>>
		implements ValueComparator<ValueType, NumericDifference<ValueType>> {

	@Override
	public NumericDifference<ValueType> compare(ValueType base,
			ValueType compare) {
		return new NumericDifference<ValueType>(base, compare,
				base.compareTo(compare));
	}

	@Override
	public double distance(ValueType base, ValueType compare) {
		if (base == null || compare == null)
			return Double.MAX_VALUE;
		return Math.abs(base.compareTo(compare));
	}

}
