package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton;

/**
 * Replace each {@code \Q...\E} region by its characters, each of them escaped.
 */
class RegexQuotationPreparer extends AbstractRegexPreparer {

	@Override
	public String prepare(String input) {

		this.input = input;
		while (hasNext()) {
			next();

			// Only a backslash directly followed by Q opens a region. Everything else is copied.
			if (check(RegexTokens.ESCAPE) && hasNext() && peek(RegexTokens.QUOTATION_START))
				enterCharClass();
			else if (check(RegexTokens.ESCAPE) && hasNext()) {
				append(ch);
				next();
				append(ch);
			} else
				append(ch);
		}
		return result.toString();
	}

	/**
	 * Escapes every character of a {@code \\Q...\\E} region.
	 */
	private void enterCharClass() {
		if (!check(RegexTokens.ESCAPE) || !hasNext() || !peek(RegexTokens.QUOTATION_START))
			error();
		// Skips the backslash and the Q, so the first quoted character becomes current.
		next();
		next();
		// Every character is escaped, so "\Q.*\E" becomes "\.\*". A region without "\E" runs into
		// error() at the end of the input.
		while (!(check(RegexTokens.ESCAPE) && hasNext() && peek(RegexTokens.QUOTATION_END))) {
			append(RegexTokens.ESCAPE);
			append(ch);
			next();
		}
		// Leaves ch on the E, so the outer loop resumes after the closing \E.
		next();
	}

	/**
	 * @throws IllegalArgumentException always
	 */
	@Override
	protected void error() {
		throw new IllegalArgumentException("Regex had an invalid quotation region and could not be transformed.");
	}
}
