package com.dynatrace.diagnostics.sdk.string;

import com.dynatrace.diagnostics.ruleset.Sensor;

/**
 * How a pattern is compared with a string; each match has its negation.
 * <br>
 * The ordinal travels in requests and data ({@link #fromOrd(int)}): new constants go at the end.
 */
public enum StringMatch {
	equals,
	starts,
	ends,
	contains,
	/** the whole string matches the pattern as regular expression */
	regex,
	/** the pattern as regular expression is found somewhere in the string */
	matches,
	notEquals,
	notStarts,
	notEnds,
	notContains,
	notRegex,
	notMatches;

	private static final StringMatch[] VALUES = values();

	/**
	 * Compares strings the way of one {@link StringMatch}.
	 */
	public interface Matcher {
		boolean matches(String pattern, String value, boolean caseSensitive);
	}

	/**
	 * The matcher comparing the way of this match.
	 */
	public Matcher getMatcher() {
		final StringMatch match = this;
		return new Matcher() {
			@Override
			public boolean matches(String pattern, String value, boolean caseSensitive) {
				return StringMatcher.matchesString(pattern, value, match, caseSensitive, false);
			}
		};
	}

	/**
	 * The match of the given ordinal, {@link #equals} for an ordinal out of range.
	 */
	public static StringMatch fromOrd(int ordinal) {
		if (ordinal < 0 || ordinal >= VALUES.length) {
			return equals;
		}
		return VALUES[ordinal];
	}

	/**
	 * Whether this match is the negation of another.
	 */
	public boolean isNegated() {
		return ordinal() >= notEquals.ordinal();
	}

	/**
	 * The match this one negates, or this one if it is not negated.
	 */
	public StringMatch getPositive() {
		switch (this) {
		case notEquals: return equals;
		case notStarts: return starts;
		case notEnds: return ends;
		case notContains: return contains;
		case notRegex: return regex;
		case notMatches: return matches;
		default: return this;
		}
	}

	/**
	 * Whether a sensor rule can match names the same way: only equals, starts, regex and matches
	 * have a rule match type.
	 */
	public static boolean isMatchTypeConvertible(StringMatch match) {
		return match == equals || match == starts || match == regex || match == matches;
	}

	/**
	 * The sensor rule match type of the same name.
	 *
	 * @throws IllegalArgumentException if the match is not {@link #isMatchTypeConvertible(StringMatch) convertible}
	 */
	public static Sensor.MatchType convertToMatchType(StringMatch match) {
		if (!isMatchTypeConvertible(match)) {
			throw new IllegalArgumentException("no rule match type for " + match);
		}
		return Sensor.MatchType.valueOf(match.name());
	}

	/** Whether the match converts to the rule match type. */
	public static boolean matchesMatchType(StringMatch match, Sensor.MatchType matchType) {
		return isMatchTypeConvertible(match) && convertToMatchType(match) == matchType;
	}
}
