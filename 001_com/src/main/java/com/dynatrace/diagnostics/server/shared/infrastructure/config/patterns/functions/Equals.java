package com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.functions;

import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.StringValue;

/**
 * This function's true results in respect to case:
 * <ul>
 * <li>'Equals' -> true</li>
 * <li>'Enusl' -> false</li>
 * <li>'equalss' -> false</li>
 * </ul>
 */
public class Equals extends StringFunction {

	public static String FUNCTION_NAME = "equals";

	public Equals(StringValue left, StringValue right) {
		super(FUNCTION_NAME, left, right);
	}

	@Override
	protected boolean calculate(StringValue left, StringValue right) {
		// Whole-text comparison ignoring case: 'EQUALS' equals 'Equals'. There is no trimming and
		// no partial match, so 'Equal' is false.
		return left.toString().equalsIgnoreCase(right.toString());
	}

}
