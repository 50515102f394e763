/*
 * Builds a "group - metric" label for a measure, taken either from a measure reference's group and
 * key ids or from two strings passed directly.
 */
package com.dynatrace.diagnostics.core.ci.util;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

/**
 * Utilities to process Measures objects.
 */
public final class MeasureUtil {

	private MeasureUtil() {
	}
	
	public static String getMeasureDescription(final MeasureReferenceInterface<?> mri) {
		return getMeasureDescription(mri.getMetricGroupKeyId(), mri.getKeyId());
	}

	public static String getMeasureDescription(final String metricGroup, final String metric) {
		StringBuilder result = new StringBuilder();

		// For example "A" and "B" give "A - B"; a null argument is appended as the text "null".
		result.append(metricGroup).append(" - ").append(metric);

		return result.toString();
	}

}
