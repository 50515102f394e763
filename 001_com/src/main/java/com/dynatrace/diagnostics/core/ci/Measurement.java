/*
 * Holds a measure identifier together with its statistics counter, as a pair fixed in the
 * constructor.
 */
package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

/**
 * Pairs a measure identifier with its counter.
 */
public class Measurement {

	/**
	 * Package-private fields, so code in this package may read them directly instead of through
	 * the getters.
	 */
	final UniqueMeasureIdentifierInterface umi;
	final StatCounter counter;

	public Measurement(UniqueMeasureIdentifierInterface umi, StatCounter counter) {
		this.umi = umi;
		this.counter = counter;
	}

	public UniqueMeasureIdentifierInterface getUmi() {
		return umi;
	}

	public StatCounter getCounter() {
		return counter;
	}

}
