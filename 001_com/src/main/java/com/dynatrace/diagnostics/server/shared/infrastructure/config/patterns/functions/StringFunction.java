/*
 * Base for two-operand text tests. It stores both operands and a function name, and its final
 * calculate() passes the operands to the subclass's comparison. Each test therefore supplies only
 * that comparison and inherits the text rendering and the boolean-value role.
 */
package com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.functions;

import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.BooleanValue;
import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.StringValue;

public abstract class StringFunction extends BooleanValue {
	private final StringValue left;
	private final StringValue right;
	private String cachedString;
	private final String functionName;

	public StringFunction(String functionName, StringValue left, StringValue right) {
		super();
		this.left = left;
		this.right = right;
		this.functionName = functionName;
	}

	@Override
	final public String toString() {
		// The text, such as "<left> startswith <right>", is built on the first call and reused
		// after that.
		if (cachedString == null) {
			StringBuilder result = new StringBuilder();
			result.append(left).append(' ').append(functionName).append(' ').append(right);
			cachedString = result.toString();
		}
		return cachedString;
	}

	@Override
	final public BooleanValue asBooleanValue() {
		return this;
	}

	@Override
	final public boolean calculate() {
		return calculate(left, right);
	}

	protected abstract boolean calculate(StringValue left, StringValue right);

}
