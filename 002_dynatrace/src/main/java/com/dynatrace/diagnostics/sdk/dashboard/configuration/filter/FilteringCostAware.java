package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter;

/**
 * A filter (or part of one) that can say how expensive it is to apply; cheap filters are applied
 * first (see {@link FilteringCosts#sortAccordingToCost(java.util.Collection)}).
 */
public interface FilteringCostAware {

	/** The relative cost of applying the filter to one record; 0 or more. */
	int getFilteringCost();
}
