package com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.functions;

import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.StringValue;

import org.apache.commons.lang3.StringUtils;

/**
 * This function's true results in respect to case:
 * <ul>
 * <li>'EndsWith' -> true</li>
 * <li>'dsWith' -> true</li>
 * <li>'rtWith' -> false</li>
 * <li>'ndsWithh' -> false</li>
 * </ul>
 * 
 */
public class EndsWith extends StringFunction {

	public static String FUNCTION_NAME = "endswith";

	public EndsWith(StringValue left, StringValue right) {
		super(FUNCTION_NAME, left, right);
	}

	@Override
	protected boolean calculate(StringValue left, StringValue right) {
		// Suffix test ignoring case on the operands' text: 'DSWITH' matches 'EndsWith'. An empty
		// right operand matches any left text.
		return StringUtils.endsWithIgnoreCase(left.toString(), right.toString());
	}

}
