/*
 * Reports whether the input holds a possessive quantifier. That means '?', '*', '+' or a {..}
 * bound that is directly followed by '+', and it returns true at the first one found. Characters
 * for which inQuote(), isEscaped() or inCharClass() hold are skipped. A {..} bound is walked to
 * its closing '}' before the next character is checked.
 */
package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton;

/**
 * Checks for possessive quantifiers.
 */
public class RegexQuantifierChecker extends AbstractRegexChecker {

	@Override
	public boolean containedIn(String input) {
		if (input.length() == 0)
			return false;

		this.input = input;
		while (hasNext()) {
			next();

			// simply skip anything in quotations or character classes
			if (inQuote() || isEscaped() || inCharClass())
				continue;

			switch (ch) {
				case RegexTokens.OPTIONAL :
				case RegexTokens.ZERO_OR_MORE :
				case RegexTokens.ONCE_OR_MORE :
					// For example, "a*+" returns true here, while "a*" moves on.
					if (hasNext() && peek(RegexTokens.POSSESSIVE_QUANTIFIER))
						return true;
					break;
				case RegexTokens.CURLY_OPEN :
					enterCharClass();
					// The cursor now rests on '}', so "a{2,3}+" is detected here.
					if (hasNext() && peek(RegexTokens.POSSESSIVE_QUANTIFIER))
						return true;
					break;
			}
		}
		return false;
	}

	/**
	 * Read a {x,y} quantifier up to its closing bracket.
	 */
	private void enterCharClass() {
		if (!check(RegexTokens.CURLY_OPEN))
			error();
		append(ch);
		next();
		while (!check(RegexTokens.CURLY_CLOSED)) {
			append(ch);
			next();
		}
		append(ch);
	}

	@Override
	protected void error() {
		throw new IllegalArgumentException("Regex had an invalid quantifier and could not be transformed.");
	}
}
