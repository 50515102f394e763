package com.dynatrace.diagnostics.core.ci.common;

import com.dynatrace.diagnostics.core.common.DBStringStoredEnum;

/**
 * Ordinals index the count array in TestMeasuresAggregatedStatus, so reordering or adding
 * constants changes which count each status fills.
 */
public enum TestMeasureStatus implements DBStringStoredEnum {
	/**
	 * Volatile: For measure marked to be of type CRITICAL which didn't reach the stopping condition for stopping the test case
	 */
	VOLATILE,
	
	/**
	 * Degraded: For measure marked to be of type CRITICAL which at least in one dimension exceeded the maximum delta threshold or increased trend threshold. 
	 */
	DEGRADED,
	
	/**
	 * Improved: For measure marked to be of type CRITICAL which at least in one dimension did not reach the maximum delta threshold or decreased trend threshold.
	 */
	IMPROVED,
	
	/**
	 * Missing: For measure marked to be of type CRITICAL which did not collect data in at least one dimension.
	 */
	MISSING,
	
	/**
	 * State OK: TestMeasure does not have any issues
	 */
	OK;

	@Override
	public String storeAs() {
		return this.name();
	}
	
	/**
	 * Only DEGRADED and IMPROVED count; VOLATILE and MISSING do not.
	 */
	public boolean isViolated() {
		switch (this) {
		case DEGRADED:
		case IMPROVED:
			return true;
		default:
			return false;
		}
	}
}
