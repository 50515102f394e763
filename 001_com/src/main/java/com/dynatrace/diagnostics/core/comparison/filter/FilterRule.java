package com.dynatrace.diagnostics.core.comparison.filter;

/**
 * A rule returning true drops the value from a filtered sequence.
 */
public interface FilterRule<ValueType> {
	/**
	 * Whether to filter out the value
	 * 
	 * @param value
	 *            the value to check
	 * @return true to filter out the element
	 */
	public boolean filterElement(ValueType value);
}
