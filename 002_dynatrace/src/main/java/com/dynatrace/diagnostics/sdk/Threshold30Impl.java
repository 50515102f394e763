/*
 * Pairs a threshold kind with its value, both fixed at construction; the string form is the kind,
 * a space and the value's own string form.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.Threshold;
import com.dynatrace.diagnostics.pdk.Value;

/**
 * A threshold of a measure: its kind and value.
 */
public class Threshold30Impl implements Threshold {

	private final Type type;
	private final Value value;

	public Threshold30Impl(Type type, Value value) {
		this.type = type;
		this.value = value;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public Value getValue() {
		return value;
	}

	@Override
	public String toString() {
		return type + " " + value;
	}
}
