/*
 * Boolean node that is true only when both operands are; the right operand is evaluated only after
 * a true left one, and the rendered text is cached.
 */
package com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns;

public final class And extends BooleanValue {
	
	public static String OPERATOR_NAME = "and";
	
	private final BooleanValue left, right;
	private String cachedText;
	
	public And(BooleanValue left, BooleanValue right) {
		this.left = left;
		this.right = right;
	}
	
	@Override
	public BooleanValue asBooleanValue() {
		return this;
	}
	
	@Override
	public boolean calculate() {
		boolean leftResult = left.calculate();
		// A false left side returns at once, without evaluating the right operand.
		if (leftResult == false) return false;
		return leftResult && right.calculate();
	}
	
	@Override
	public String toString() {
		// Built once and reused, e.g. operands TRUE and FALSE give "true and false".
		if (cachedText == null) {
			StringBuilder builder = new StringBuilder();
			builder.append(left);
			builder.append(' ');
			builder.append(OPERATOR_NAME);
			builder.append(' ');
			builder.append(right);
			cachedText = builder.toString();
		}
		return cachedText;
	}
}
