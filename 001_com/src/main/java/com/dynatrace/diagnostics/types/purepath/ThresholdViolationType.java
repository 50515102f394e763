package com.dynatrace.diagnostics.types.purepath;

/**
 * Which threshold a measured value violates, if any.
 */
public enum ThresholdViolationType {
	upperSevere,
	upperWarning,
	lowerSevere,
	lowerWarning,
	none,
	nothreshold,
}
