/*
 * Base of the pattern expression nodes: each node evaluates to a boolean, converts to string or
 * boolean form, and renders its own text.
 */
package com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns;

public abstract class AbstractValue {
	public abstract StringValue asStringValue();
	public abstract BooleanValue asBooleanValue();
	public abstract boolean calculate();
	@Override public abstract String toString();
}
