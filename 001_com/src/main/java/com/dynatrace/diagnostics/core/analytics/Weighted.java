/*
 * Declares one accessor through which implementing types report an integer weight.
 */
package com.dynatrace.diagnostics.core.analytics;

public interface Weighted {
	
	public int getWeight();
	
}
