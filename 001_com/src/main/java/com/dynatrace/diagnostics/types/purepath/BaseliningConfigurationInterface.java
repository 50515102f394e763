package com.dynatrace.diagnostics.types.purepath;

/**
 * Baselining settings of a measure.
 */
public interface BaseliningConfigurationInterface {

	long getLastBaselineResetTimestamp();

	double getBinomTestMinimumViolationAbsolute();

	double getBinomTestMinimumViolationRelative();

	double getKsTestConfidence();

	double getKsTestMinimumViolationP50Absolute();

	double getKsTestMinimumViolationP50Relative();

	double getKsTestMinimumViolationP90Absolute();

	double getKsTestMinimumViolationP90Relative();

	double getKsTestSignificanceThreshold();
}
