package com.dynatrace.diagnostics.pdk;

/**
 * A measured or threshold value; its toString shows it with its unit.
 */
public interface Value {

	double getValue();
}
