/*
 * A threshold of a measure: which of four kinds, and its value.
 */
package com.dynatrace.diagnostics.pdk;

public interface Threshold {

	enum Type {
		UpperSevere, UpperWarning, LowerWarning, LowerSevere
	}

	Type getType();

	Value getValue();
}
