/*
 * Keeps the last two Percentiles put for a measure. Each put shifts the newer one into the older
 * slot and drops the previous older one.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.percentiles.Percentiles;

/**
 * Keeps the two most recently put percentiles of a measure.
 *
 */
public class PercentileMeasurement {

	private Percentiles newerPercentiles;
	private Percentiles olderPercentiles;

	public void put(Percentiles percentiles) {
		olderPercentiles = newerPercentiles;
		newerPercentiles = percentiles;
	}
	
	/**
	 * Matches by timestamp only and clears every slot that matches. Passing null throws.
	 */
	public void remove(Percentiles percentiles) {
		if(olderPercentiles != null && olderPercentiles.getTimestamp() == percentiles.getTimestamp()) {
			olderPercentiles = null;
		}
		
		if(newerPercentiles != null && newerPercentiles.getTimestamp() == percentiles.getTimestamp()) {
			newerPercentiles = null;
		}
	}

	public Percentiles getOlderPercentiles() {
		return olderPercentiles;
	}

	public Percentiles getNewerPercentiles() {
		return newerPercentiles;
	}

}
