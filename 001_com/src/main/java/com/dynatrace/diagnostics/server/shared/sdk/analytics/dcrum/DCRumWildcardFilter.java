/*
 * Compiles a wildcard pattern, where * spans any run, ? matches one character, \ escapes and ~
 * negates, into literal matchers stored in reverse order. Matching runs backward from the end of
 * the text: each matcher yields candidate start positions, and the remaining chain is tried
 * recursively from each one. The shared matcher iterator holds the position and is rewound after
 * every match call.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics.dcrum;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang3.Validate;

class DCRumWildcardFilter {
	private static final char OPEN_PAREN = '(';
	private static final char CLOSE_PAREN = ')';
	private static final char NEGATION = '~';
	private static final char ESCAPE = '\\';

	private static final char MULTI_CHAR_WILDCARD = '*';
	private static final char ONE_CHAR_WILDCARD = '?';

	private final ListIterator<DCRumWildcardMatcher> matchers;
	private boolean negated = false;
	private final int matcherCount;

	static DCRumWildcardFilter compile(String pattern) {
		Validate.notNull(pattern, "The pattern must not be null");
		return new DCRumWildcardFilter(pattern);
	}

	private DCRumWildcardFilter(String pattern) {
		final List<DCRumWildcardMatcher> matchers = New.ArrayList(4);

		final StringBuilder sb = new StringBuilder(8);
		boolean escaped = false; // only escape next character

		for (int i = 0; i < pattern.length(); ++i) {
			final char c = pattern.charAt(i);

			// The assignment is inside the condition. A first backslash sets escaped and is
			// dropped, while a second clears it and is appended, so two backslashes give one
			// literal backslash.
			if (c == ESCAPE && (escaped = !escaped)) {
				// special handling for escape. two consecutive escape chars equal one escape char.
				continue;
			}

			if (escaped) {
				// only escape if explicitly enabled
				escaped = false;
			} else if (c == ONE_CHAR_WILDCARD) {
				// The literal before ? or * becomes the matcher, so "ab*cd?e" yields OneChar...
				// no: it yields MultiChar("ab"), OneChar("cd") and Strict("e").
				matchers.add(new DCRumOneCharWildcardMatcher(sb.toString()));
				clearBuilder(sb);
				continue;
			} else if (c == MULTI_CHAR_WILDCARD) {
				matchers.add(new DCRumMultiCharWildcardMatcher(sb.toString()));
				clearBuilder(sb);
				continue;
			} else if (c == NEGATION) {
				negated = true;
				continue;
			} else if (c == OPEN_PAREN && negated) {
				continue;
			} else if (c == CLOSE_PAREN && negated) {
				// Once negated, parentheses are dropped, and ")" may only come last, so "~(a*)"
				// compiles like "a*" with negation.
				if (i + 1 != pattern.length()) {
					throw new IllegalArgumentException(
							TextUtils.merge("The '')'' must be at the end of the negation expression, otherwise you must escape it via ''\\''. The passed pattern was ''{0}''.", pattern));
				}
				continue;
			}
			sb.append(c);
		}

		if (sb.length() > 0) {
			matchers.add(new DCRumStrictMatcher(sb.toString()));
		}

		// Reverse the matcher order
		Collections.reverse(matchers);
		this.matcherCount = matchers.size();
		this.matchers = matchers.listIterator();
	}

	private void clearBuilder(StringBuilder builder) {
		builder.delete(0, builder.length());
	}

	boolean matches(String str) {
		final boolean result = matchesFrom(str.toCharArray(), str.length());
		rewind(matchers);
		return negated ? !result : result;
	}

	private void rewind(ListIterator<DCRumWildcardMatcher> it) {
		while (it.hasPrevious()) {
			it.previous();
		}
	}

	/**
	 * For "ab*cd?e" on "abXXcdYe", Strict gives 7, OneChar gives 4 and MultiChar finds "ab" at 0,
	 * and no matchers remain at 0, so the text matches. On failure, the iterator steps back so
	 * that the next candidate retries the same matcher.
	 */
	private boolean matchesFrom(char[] text, int end) {
		if (!matchers.hasNext()) {
			return end == 0;
		}
		final List<Integer> matches = matchers.next().findMatches(text, end);
		if (matches == DCRumWildcardMatcher.EMPTY_MATCHES) {
			matchers.previous();
			return false;
		}
		for (Integer match : matches) {
			if (matchesFrom(text, match)) {
				return true;
			}
		}
		matchers.previous();
		return false;
	}

	DCRumWildcardMatcher nextMatcher() {
		return matchers.next();
	}

	boolean hasNextMatcher() {
		return matchers.hasNext();
	}

	void previousMatcher() {
		matchers.previous();
	}

	int getMatcherCount() {
		return matcherCount;
	}
}
