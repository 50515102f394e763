/*
 * Reports whether the input uses a "\p{...}" class whose name readAhead matches one of the listed
 * Java or Unicode class names, such as "\p{javaLowerCase}" or "\p{IsLatin}". The check only
 * applies where inQuote() and isEscaped() are both false. It returns true at the first match and
 * false once the input is used up.
 */
package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton;

import static com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton.RegexTokens.*;

/**
 * Checks for Java and Unicode character classes, which are not supported.
 */
public class RegexUnsupportedCharClassChecker extends AbstractRegexChecker {

	@Override
	public boolean containedIn(String input) {
		if (input.length() == 0)
			return false;

		this.input = input;
		while (hasNext()) {
			next();
			// The backslash, the 'p' and the '{' must come in a row; otherwise the character is
			// passed over.
			if (!inQuote() && !isEscaped() && check(ESCAPE) && peek(CLASS_SPECIAL) && peek(CURLY_OPEN, 2)) {
				// Three steps move from the backslash past "p{" to the first letter of the class
				// name, which readAhead then compares.
				next();
				next();
				next();

				if (readAhead(CLASS_JAVA_LOWER))
					return true;
				else if (readAhead(CLASS_JAVA_UPPER))
					return true;
				else if (readAhead(CLASS_JAVA_WHITESPACE))
					return true;
				else if (readAhead(CLASS_JAVA_MIRRORED))
					return true;
				else if (readAhead(CLASS_UNICODE_LATIN))
					return true;
				else if (readAhead(CLASS_UNICODE_GREEK))
					return true;
				else if (readAhead(CLASS_UNICODE_LU))
					return true;
				else if (readAhead(CLASS_UNICODE_ALPHABETIC))
					return true;
				else if (readAhead(CLASS_UNICODE_SC))
					return true;
				else if (readAhead(CLASS_UNICODE_NOTGREEK))
					return true;
			}
		}

		// Also reached for names that are not listed, such as "\p{Lower}", which are handled
		// elsewhere.
		return false;
	}

	@Override
	protected void error() {
		throw new IllegalArgumentException("Regex had an invalid unsupported character class and could not be transformed.");
	}
}
