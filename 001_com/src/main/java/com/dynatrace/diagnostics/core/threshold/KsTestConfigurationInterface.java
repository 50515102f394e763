/*
 * Read-only getters for KsTest settings: a significance threshold, a confidence, and absolute and
 * relative minimum violations for P50 and P90.
 */
package com.dynatrace.diagnostics.core.threshold;

public interface KsTestConfigurationInterface {

	public double getKsTestSignificanceThreshold();

	public double getKsTestConfidence();

	public double getKsTestMinimumViolationP50Absolute();

	public double getKsTestMinimumViolationP50Relative();

	public double getKsTestMinimumViolationP90Absolute();

	public double getKsTestMinimumViolationP90Relative();
}
