/*
 * Supplies the binomial test settings: two confidence levels and absolute and relative minimum
 * violations.
 */
package com.dynatrace.diagnostics.core.threshold;

public interface BinomTestConfigurationInterface {
	
	public double getBinomTestConfidence();
	
	public double getBinomTestMoreDataConfidence();
	
	public double getBinomTestMinimumViolationAbsolute();
	
	public double getBinomTestMinimumViolationRelative();
}
