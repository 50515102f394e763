/*
 * Holds a violated measure, the threshold it broke and the values that triggered it, all set in
 * the constructor. The collection of trigger values is never null, so callers can iterate it
 * without a check.
 */
package com.dynatrace.diagnostics.sdk;

import java.util.Collection;
import java.util.Collections;

import com.dynatrace.diagnostics.pdk.Measure;
import com.dynatrace.diagnostics.pdk.Threshold;
import com.dynatrace.diagnostics.pdk.Violation;

/**
 * A measure that violated a threshold, with the values that did.
 */
public class Violation30Impl implements Violation {

	private final Measure measure;
	private final Collection<TriggerValue> triggerValues;
	private final Threshold threshold;

	/**
	 * @param triggerValues the values; null for none
	 */
	public Violation30Impl(Measure measure, Collection<TriggerValue> triggerValues, Threshold threshold) {
		this.measure = measure;
		// The given collection is stored as is, so the caller's later changes show through
		// getTriggerValues; the empty list used for null cannot be modified.
		this.triggerValues = triggerValues == null ? Collections.<TriggerValue> emptyList() : triggerValues;
		this.threshold = threshold;
	}

	@Override
	public Measure getViolatedMeasure() {
		return measure;
	}

	@Override
	public Threshold getViolatedThreshold() {
		return threshold;
	}

	@Override
	public Collection<TriggerValue> getTriggerValues() {
		return triggerValues;
	}
}
