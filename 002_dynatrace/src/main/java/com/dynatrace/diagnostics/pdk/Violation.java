package com.dynatrace.diagnostics.pdk;

import java.util.Collection;

/**
 * One measure of an incident that crossed a threshold, with the values that crossed it.
 */
public interface Violation {

	/** A value of the measure that crossed the threshold, and where it was measured. */
	interface TriggerValue {

		Source getSource();

		Value getValue();
	}

	Measure getViolatedMeasure();

	Threshold getViolatedThreshold();

	Collection<TriggerValue> getTriggerValues();
}
