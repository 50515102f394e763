/*
 * Rewrites Java predefined character classes as explicit bracketed classes built from the
 * RegexTokens replacement strings. prepare walks the input one character at a time and copies it
 * to result. Where a backslash is followed by d, D, s, S, w or W, it writes a bracket class in
 * place of the escape, with negated forms getting a leading '^'. A 'p' hands over to
 * enterCharClass, which matches the following name in braces. A malformed \p escape ends in the
 * IllegalArgumentException from error().
 */
package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton;

/**
 * Replace predefined character classes with their corresponding class.
 * Supported classes: {@code \d}, {@code \s}, {@code \w}, {@code \p\{Lower\}},
 * {@code \p\{Upper\}}, {@code \p\{ASCII\}}, {@code \p\{Alpha\}}, {@code \p\{Digit\}},
 * {@code \p\{Alnum\}}, {@code \p\{Punct\}}, {@code \p\{Graph\}}, {@code \p\{Print\}},
 * {@code \p\{Blank\}}, {@code \p\{Cntrl\}}, {@code \p\{XDigit\}}, {@code \p\{Space\}}.
 */
class RegexPredefinedClassPreparer extends AbstractRegexPreparer {

	@Override
	public String prepare(String input) {
		// Empty input is returned as it is, before the shared input field is set.
		if (input.length() == 0)
			return input;

		// The shared field read by hasNext() and next() must be set before the loop starts.
		this.input = input;
		while (hasNext()) {
			next();
			// Characters for which inQuote() or isEscaped() hold are copied without any
			// translation.
			if (inQuote() || isEscaped())
				append(ch);
			else if (check("\\")) {
				// Steps past the backslash so that ch holds the class letter that the switch
				// tests.
				next();
				// each shorthand class is mapped to its corresponding class, negated ones with '^'
				switch (ch) {

					case RegexTokens.CLASS_d :
						appendClass(RegexTokens.CLASS_d_REPLACEMENT);
						break;
					case RegexTokens.CLASS_D :
						appendClass("^" + RegexTokens.CLASS_d_REPLACEMENT);
						break;
					case RegexTokens.CLASS_s :
						appendClass(RegexTokens.CLASS_POSIX_SPACE_REPLACEMENT);
						break;
					case RegexTokens.CLASS_S :
						appendClass("^" + RegexTokens.CLASS_POSIX_SPACE_REPLACEMENT);
						break;
					case RegexTokens.CLASS_w :
						// \w takes the alnum replacement plus an underscore, so "\w" becomes
						// "[a-zA-Z0-9_]".
						appendClass(RegexTokens.CLASS_POSIX_ALNUM_REPLACEMENT + "_");
						break;
					case RegexTokens.CLASS_W :
						// "\W" becomes "[^a-zA-Z0-9_]", because the '^' goes inside the brackets.
						appendClass("^" + RegexTokens.CLASS_POSIX_ALNUM_REPLACEMENT + "_");
						break;
					// The cursor still sits on 'p', which enterCharClass checks again before it
					// reads the brace.
					case RegexTokens.CLASS_SPECIAL :
						enterCharClass();
						break;
					// Any other escape, such as "\.", is written back as a backslash and its
					// character, so later stages still see it.
					default :
						append(RegexTokens.ESCAPE);
						append(ch);
						break;
				}
			} else
				append(ch);
		}
		return result.toString();
	}

	private void enterCharClass() {
		if (!check(RegexTokens.CLASS_SPECIAL))
			error();
		next();
		// A 'p' must be followed by '{', so "\pL" throws an IllegalArgumentException.
		if (!check(RegexTokens.CURLY_OPEN))
			error();
		next();
		if (readAhead(RegexTokens.CLASS_POSIX_LOWER))
			appendClass(RegexTokens.CLASS_POSIX_LOWER_REPLACEMENT);
		else if (readAhead(RegexTokens.CLASS_POSIX_UPPER))
			appendClass(RegexTokens.CLASS_POSIX_UPPER_REPLACEMENT);
		else if (readAhead(RegexTokens.CLASS_POSIX_ASCII))
			appendClass(RegexTokens.CLASS_POSIX_ASCII_REPLACEMENT);
		else if (readAhead(RegexTokens.CLASS_POSIX_ALPHA))
			appendClass(RegexTokens.CLASS_POSIX_ALPHA_REPLACEMENT);
		else if (readAhead(RegexTokens.CLASS_POSIX_DIGIT))
			appendClass(RegexTokens.CLASS_POSIX_DIGIT_REPLACEMENT);
		else if (readAhead(RegexTokens.CLASS_POSIX_ALNUM))
			appendClass(RegexTokens.CLASS_POSIX_ALNUM_REPLACEMENT);
		else if (readAhead(RegexTokens.CLASS_POSIX_PUNCT))
			appendClass(RegexTokens.CLASS_POSIX_PUNCT_REPLACEMENT);
		else if (readAhead(RegexTokens.CLASS_POSIX_GRAPH))
			appendClass(RegexTokens.CLASS_POSIX_GRAPH_REPLACEMENT);
		else if (readAhead(RegexTokens.CLASS_POSIX_PRINT))
			appendClass(RegexTokens.CLASS_POSIX_PRINT_REPLACEMENT);
		else if (readAhead(RegexTokens.CLASS_POSIX_BLANK))
			appendClass(RegexTokens.CLASS_POSIX_BLANK_REPLACEMENT);
		else if (readAhead(RegexTokens.CLASS_POSIX_CNTRL))
			appendClass(RegexTokens.CLASS_POSIX_CNTRL_REPLACEMENT);
		else if (readAhead(RegexTokens.CLASS_POSIX_XDIGIT))
			appendClass(RegexTokens.CLASS_POSIX_XDIGIT_REPLACEMENT);
		else if (readAhead(RegexTokens.CLASS_POSIX_SPACE))
			appendClass(RegexTokens.CLASS_POSIX_SPACE_REPLACEMENT);
	}

	/**
	 * Wraps a class body in square brackets, so "0-9" becomes "[0-9]".
	 */
	private void appendClass(String charClass) {
		append(RegexTokens.BRACKET_OPEN + charClass + RegexTokens.BRACKET_CLOSED);
	}

	@Override
	protected void error() {
		throw new IllegalArgumentException("Regex had an invalid predefined character class and could not be transformed.");
	}
}
