/*
 * Case-insensitive prefix test: calculate reports whether the left value's text begins with the
 * right value's text, so "StartsWith" tested against "start" gives true.
 */
package com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.functions;

import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.StringValue;

import org.apache.commons.lang3.StringUtils;

public class StartsWith extends StringFunction {

	public static String FUNCTION_NAME = "startswith";

	public StartsWith(StringValue left, StringValue right) {
		super(FUNCTION_NAME, left, right);
	}

	@Override
	protected boolean calculate(StringValue left, StringValue right) {
		return StringUtils.startsWithIgnoreCase(left.toString(), right.toString());
	}

}
