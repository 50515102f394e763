package com.dynatrace.diagnostics.global.customexternalcalls;

import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

/**
 * Builds the formatters that name a captured method call by a pattern of variables:
 * {instance}, {tier}, {method}, {return} and {argN} (the N-th argument, counted from 1).
 */
public final class CapturedMethodFormatterFactory {

	private static final VariableReplacer DEFAULT_VARIABLE_REPLACER = new VariableReplacer();

	private CapturedMethodFormatterFactory() {
	}

	public static VariableReplacer getDefaultVariableReplacer() {
		return DEFAULT_VARIABLE_REPLACER;
	}

	/**
	 * @throws IllegalArgumentException if the pattern does not parse
	 */
	public static CapturedMethodFormatter newDefault(String pattern) {
		// parse once so that a broken pattern fails here
		DEFAULT_VARIABLE_REPLACER.replaceVariables(pattern, token -> null);
		return new CapturedMethodFormatter(pattern, null, null, null);
	}

	/**
	 * @return a formatter of the same pattern with the names of the call bound
	 */
	public static CapturedMethodFormatter prepare(CapturedMethodFormatter formatter, String instanceName, String tierName, String methodName) {
		return new CapturedMethodFormatter(formatter.pattern, instanceName, tierName, methodName);
	}

	public static final class CapturedMethodFormatter {

		private final String pattern;
		private final String instanceName;
		private final String tierName;
		private final String methodName;

		private CapturedMethodFormatter(String pattern, String instanceName, String tierName, String methodName) {
			this.pattern = pattern;
			this.instanceName = instanceName;
			this.tierName = tierName;
			this.methodName = methodName;
		}

		public String format(final ExecPathNodeInterface node) {
			return DEFAULT_VARIABLE_REPLACER.replaceVariables(pattern, token -> {
				switch (token) {
					case "instance":
						return instanceName;
					case "tier":
						return tierName;
					case "method":
						return methodName;
					case "return":
						return String.valueOf(node.getReturnValue());
					default:
						if (token.startsWith("arg") && token.length() > 3 && token.substring(3).chars().allMatch(Character::isDigit)) {
							return String.valueOf(node.getArgumentByNo(Integer.parseInt(token.substring(3))));
						}
						return null;
				}
			});
		}
	}
}
