package com.dynatrace.diagnostics.core.comparison;

/**
 * Specifies a pair of simple values or structures.
 * 
 */
public interface Difference<ValueType> {

	/**
	 * Accessors for the two compared elements and the distance between them.
	 */
	public ValueType getBaseElement();
	
	public ValueType getCompareElement();
	
	public double getDistance();
	
}
