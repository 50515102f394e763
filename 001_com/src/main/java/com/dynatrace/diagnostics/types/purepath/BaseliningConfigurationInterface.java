package com.dynatrace.diagnostics.types.purepath;

/**
 * Baselining settings of a measure.
 */
public interface BaseliningConfigurationInterface {

	long getLastBaselineResetTimestamp();
}
