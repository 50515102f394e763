/*
 * Holds a measure key and its percentiles as a fixed pair. Neither is checked for null, so the
 * getters return exactly what the constructor received.
 */
package com.dynatrace.diagnostics.core.percentiles;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;

/**
 * Pairs one measure identifier with the percentiles computed for it.
 */
public class AssignedPercentiles {

	private final UniqueMeasureIdentifier key;
	private final Percentiles percentiles;

	public AssignedPercentiles(UniqueMeasureIdentifier key, Percentiles percentiles) {
		this.key = key;
		this.percentiles = percentiles;
	}

	public UniqueMeasureIdentifier getKey() {
		return key;
	}

	public Percentiles getPercentiles() {
		return percentiles;
	}
}
