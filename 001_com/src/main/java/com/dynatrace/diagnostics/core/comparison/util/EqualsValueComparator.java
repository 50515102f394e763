/*
 * Treats two values as either identical or infinitely far apart, using equals. Difference objects
 * are not supported, so only distance can be used.
 */
package com.dynatrace.diagnostics.core.comparison.util;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.ValueComparator;

public class EqualsValueComparator<ValueType> implements
		ValueComparator<ValueType, Difference<ValueType>> {

	@Override
	public Difference<ValueType> compare(ValueType base, ValueType compare) {
		throw new UnsupportedOperationException(
				"Computing difference is not supported for this comparator.");
	}

	@Override
	public double distance(ValueType base, ValueType compare) {
		boolean equal = false;
		// Two nulls count as equal, but a null base against a non-null value does not.
		if (base == null) {
			equal = compare == null;
		} else {
			equal = base.equals(compare);
		}
		return equal ? 0.0 : Double.MAX_VALUE;
	}

}
