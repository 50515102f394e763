package com.dynatrace.diagnostics.core.analytics;

/**
 * Implemented by records that belong to a visit.
 */
public interface VisitAware {

    /**
     * Records returning the same id belong to the same visit.
     */
    public long getVisitId();
	
}
