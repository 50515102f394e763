/*
 * Boolean node that inverts its single operand and renders as "not" followed by the operand's
 * text, building that text once and caching it.
 */
package com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns;

public final class Not extends BooleanValue {
	
	public static String OPERATOR_NAME = "not";
	
	private final BooleanValue operand;
	private String cachedText;
	
	public Not(BooleanValue operand) {
		this.operand = operand;
	}
	
	@Override
	public BooleanValue asBooleanValue() {
		return this;
	}
	
	@Override
	public boolean calculate() {
		return !operand.calculate();
	}
	
	@Override
	public String toString() {
		// Cached after the first call, e.g. an operand rendering as true gives "not true".
		if (cachedText == null) {
			StringBuilder builder = new StringBuilder();
			builder.append(OPERATOR_NAME);
			builder.append(' ');
			builder.append(operand);
			cachedText = builder.toString();
		}
		return cachedText;
	}
}
