package com.dynatrace.diagnostics.sdk.string;

/**
 * Replaces a pattern of the form <code>.*literal</code> (the literal without regular expression meta characters)
 * by a {@link String#endsWith(String)} check.
 */
class EndsWithOperationFactory implements MatchesStringOperationFactory {

	private static final String prefix = ".*";
	private static final String metaCharacters = "\\[](){}.*+?^$|";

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
				return str.endsWith(suffix) && str.indexOf('\n') < 0 && str.indexOf('\r') < 0;
			}
		};
	}
}
