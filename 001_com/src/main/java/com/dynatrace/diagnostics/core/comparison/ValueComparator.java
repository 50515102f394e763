package com.dynatrace.diagnostics.core.comparison;

/**
 * Represents a comparator for values.
 *
 */
public interface ValueComparator<ValueType, DifferenceType extends Difference<ValueType>>  {

	/**
	 * Fuzzy compare for distance of both values.
	 * 
	 * @param base
	 * @param compare
	 * @return distance between base and compare
	 */
	public double distance(ValueType base, ValueType compare);
	
	/**
	 * Fuzzy compare.
	 * 
	 * @param base
	 * @param compare
	 * @return difference between base and compare
	 */
	public DifferenceType compare(ValueType base, ValueType compare);
}
