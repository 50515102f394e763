package com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.functions;

import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.StringValue;

import org.apache.commons.lang3.StringUtils;

/**
 * This function's true results in respect to case:
 * <ul>
 * <li>'Contains' -> true</li>
 * <li>'Cont' -> true</li>
 * <li>'ain' -> true</li>
 * <li>'Containss' -> false</li>
 * </ul>
 * 
 */
public class Contains extends StringFunction {

	public static String FUNCTION_NAME = "contains";

	public Contains(StringValue left, StringValue right) {
		super(FUNCTION_NAME, left, right);
	}

	@Override
	protected boolean calculate(StringValue left, StringValue right) {
		// Matching ignores case and works on the operands' toString() text, so 'CONT' also matches
		// 'Contains'. An empty right operand matches any text.
		return StringUtils.containsIgnoreCase(left.toString(), right.toString());
	}

}
