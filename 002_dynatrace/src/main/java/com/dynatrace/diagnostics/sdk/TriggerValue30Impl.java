/*
 * Holds one value that broke a threshold, together with its source and unit; all three are fixed
 * at construction.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.Source;
import com.dynatrace.diagnostics.pdk.Value;
import com.dynatrace.diagnostics.pdk.Violation;

/**
 * A value that violated a threshold, with where it was measured and its unit.
 */
public class TriggerValue30Impl implements Violation.TriggerValue {

	private final Source source;
	private final Value value;
	private final String unit;

	public TriggerValue30Impl(Source source, Value value, String unit) {
		this.source = source;
		this.value = value;
		this.unit = unit;
	}

	@Override
	public Source getSource() {
		return source;
	}

	@Override
	public Value getValue() {
		return value;
	}

	public String getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		// Prints as "source: value" and leaves the unit out.
		return source + ": " + value;
	}
}
