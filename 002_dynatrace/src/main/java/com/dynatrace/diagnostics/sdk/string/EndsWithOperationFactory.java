package com.dynatrace.diagnostics.sdk.string;

/**
 * Replaces a pattern of the form <code>.*literal</code> (the literal without regular expression meta characters)
 * by a {@link String#endsWith(String)} check.
 */
class EndsWithOperationFactory implements MatchesStringOperationFactory {

	private static final String prefix = ".*";
	private static final String metaCharacters = "\\[](){}.*+?^$|";
	/** the characters that '.' does not match without DOTALL */
	private static final String lineTerminators = "\n\r\u0085\u2028\u2029";

	@Override
	public MatchesStringOperation createInstance(String regEx) {
		if (regEx == null || !regEx.startsWith(prefix)) {
			return null;
		}
		final String suffix = regEx.substring(prefix.length());
		for (int i = 0; i < suffix.length(); i++) {
			if (metaCharacters.indexOf(suffix.charAt(i)) >= 0) {
				return null;
			}
		}
		return new MatchesStringOperation() {
			@Override
			public boolean execute(String str) {
				if (!str.endsWith(suffix)) {
					return false;
				}
				// ".*" has to match everything before the literal
				for (int i = str.length() - suffix.length() - 1; i >= 0; i--) {
					if (lineTerminators.indexOf(str.charAt(i)) >= 0) {
						return false;
					}
				}
				return true;
			}
		};
	}
}
