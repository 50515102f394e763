package com.dynatrace.diagnostics.pdk;

/**
 * How quickly an incident rule fires.
 */
public interface Sensitivity {

	enum Type {
		Immediate, After60s, Low, Medium, PerViolation, Custom
	}

	Type getType();
}
