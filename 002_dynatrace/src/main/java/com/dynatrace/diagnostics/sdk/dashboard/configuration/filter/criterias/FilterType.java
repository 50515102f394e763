package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias;

/**
 * Whether a filter criterion tests records itself ({@link #SIMPLE}) or combines other criteria
 * with "and" or "or" ({@link #COMPLEX}).
 */
public enum FilterType {
	SIMPLE, COMPLEX;

	public boolean isComplex() {
		return this == COMPLEX;
	}
}
