/*
 * Copies the input and drops a '?' that comes right after '?', '*', '+' or a {..} bound. So "a*?"
 * becomes "a*" and "a{1,2}?" becomes "a{1,2}". Characters for which inQuote(), isEscaped() or
 * inCharClass() hold are copied as they are.
 */
package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton;

/**
 * Remove reluctant (?) quantifiers</br>
 * *? -> *</br>
 * +? -> +
 */
public class RegexQuantifierPreparer extends AbstractRegexPreparer {

	@Override
	public String prepare(String input) {
		if (input.length() == 0)
			return input;

		this.input = input;
		while (hasNext()) {
			next();

			// append any chars in quotations or character classes
			if (inQuote() || isEscaped() || inCharClass()) {
				append(ch);
				continue;
			}

			switch (ch) {
				case RegexTokens.OPTIONAL :
				case RegexTokens.ZERO_OR_MORE :
				case RegexTokens.ONCE_OR_MORE :
					append(ch);
					// The quantifier is already appended, so "a??" becomes "a?": the first '?' is
					// kept and the second is skipped.
					if (hasNext() && peek(RegexTokens.RELUCTANT_QUANTIFIER))
						next();
					break;
				case RegexTokens.CURLY_OPEN :
					// Copies the whole bound, braces included, and leaves the cursor on '}'.
					enterCharClass();
					if (hasNext() && peek(RegexTokens.RELUCTANT_QUANTIFIER))
						next(); // simply ignore reluctant quantifier
					break;
				default :
					append(ch);
			}
		}
		return result.toString();
	}

	/**
	 * Append a {x,y} quantifier up to its closing bracket.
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
