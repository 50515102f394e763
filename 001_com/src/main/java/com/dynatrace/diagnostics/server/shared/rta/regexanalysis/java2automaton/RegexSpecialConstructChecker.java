package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton;

/**
 * Checks for special constructs starting with {@code (?}, except an alphabetic
 * option directly at the start of the regex.
 */
public class RegexSpecialConstructChecker extends AbstractRegexChecker {

	@Override
	public boolean containedIn(String input) {
		if (input.length() == 0)
			return false;

		this.input = input;
		while (hasNext()) {
			next();
			if (!inQuote() && !isEscaped() && !inCharClass() && check(RegexTokens.PARAM_OPEN) && hasNext()) {
				next();
				while (check(RegexTokens.PARAM_OPEN) && hasNext())
					next();

				// A letter after a "(?" that opens the pattern is let through, as in "(?i)abc".
				// "(?:x)" or a later "(?" returns true.
				if (check(RegexTokens.OPTIONAL)) {
					next();

					// an alphabetic char after a leading "(?" is accepted
					if (!(index > 2 || !Character.isAlphabetic(ch.charAt(0))))
						continue;
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void error() {
		throw new IllegalArgumentException("Regex had an invalid special construct and could not be transformed.");
	}
}
