/*
 * Exposes baselining settings through getters only: the time of the last baseline reset, minimum
 * absolute and relative violations for the binom test, and for the Ks test a confidence, a
 * significance threshold and minimum absolute and relative violations of P50 and P90.
 */
package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

/**
 * Baselining settings of a measure.
 */
public interface BaseliningConfigurationInterface extends StatefulObjectInterface {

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
