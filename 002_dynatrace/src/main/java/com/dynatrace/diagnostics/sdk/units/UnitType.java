package com.dynatrace.diagnostics.sdk.units;

/**
 * The quantity a {@link Unit} measures; units convert only within one type.
 */
public enum UnitType {
	time,
	memory,
	ratio,
	length,
	other
}
