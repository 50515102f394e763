/*
 * Holds a pattern, a StringMatch and case and whitespace flags, and compares strings with them.
 * The static matchesString overloads carry the logic, so callers can match without an instance. A
 * comparison turns null into an empty string, optionally trims, tests the positive form of the
 * match, then inverts the result for negated matches. The four fields are also saved to and
 * restored from mementos.
 */
package com.dynatrace.diagnostics.sdk.string;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A pattern and the {@link StringMatch} it is compared with.
 */
public class StringMatcher extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "stringmatcher";

	private static final String PATTERN_KEY = "pattern";
	private static final String MATCH_KEY = "match";
	private static final String CASE_SENSITIVE_KEY = "matchcasesensitive";
	private static final String IGNORE_WHITESPACES_KEY = "matchignorewhitespaces";

	/**
	 * reset and restoreValidatedState fall back to these same four values, so keep all three
	 * places in step.
	 */
	private String pattern = "";
	private StringMatch match = StringMatch.equals;
	private boolean matchCaseSensitive = true;
	private boolean matchIgnoreWhitespaces = false;

	public StringMatcher() {
	}

	public StringMatcher(String pattern, StringMatch match) {
		this.pattern = pattern;
		this.match = match;
	}

	public String getPattern() {
		return pattern;
	}

	/** Back to the state of a new matcher: empty pattern, equals, case sensitive, whitespace kept. */
	public void reset() {
		pattern = "";
		match = StringMatch.equals;
		matchCaseSensitive = true;
		matchIgnoreWhitespaces = false;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public StringMatch getMatch() {
		return match;
	}

	public void setMatch(StringMatch match) {
		this.match = match;
	}

	public boolean isMatchCaseSensitive() {
		return matchCaseSensitive;
	}

	public void setMatchCaseSensitive(boolean matchCaseSensitive) {
		this.matchCaseSensitive = matchCaseSensitive;
	}

	public boolean isMatchIgnoreWhitespaces() {
		return matchIgnoreWhitespaces;
	}

	public void setMatchIgnoreWhitespaces(boolean matchIgnoreWhitespaces) {
		this.matchIgnoreWhitespaces = matchIgnoreWhitespaces;
	}

	/**
	 * Compares the value with this matcher's pattern.
	 */
	public boolean matches(String value) {
		return matchesString(pattern, value, match, matchCaseSensitive, matchIgnoreWhitespaces);
	}

	/**
	 * Compares case sensitive, whitespace kept.
	 */
	public static boolean matchesStringExact(String pattern, String value, StringMatch match) {
		return matchesString(pattern, value, match, true, false);
	}

	/**
	 * Passes equalsEmptyString as false, so an empty pattern is compared like any other: equals ""
	 * matches only "", starts "" matches every value, and notContains "" matches none.
	 */
	public static boolean matchesString(String pattern, String value, StringMatch match, boolean caseSensitive, boolean ignoreWhitespaces) {
		return matchesString(pattern, value, match, caseSensitive, ignoreWhitespaces, false);
	}

	/**
	 * Compares value with pattern.
	 *
	 * @param caseSensitive false compares both in lower case (regular expressions case-insensitive)
	 * @param ignoreWhitespaces true drops whitespace at both ends of pattern and value
	 * @param equalsEmptyString true lets an empty pattern match only an empty value, whatever the match
	 */
	public static boolean matchesString(String pattern, String value, StringMatch match, boolean caseSensitive, boolean ignoreWhitespaces,
			boolean equalsEmptyString) {
		// A null match fails even where a negated match was meant.
		if (match == null) {
			return false;
		}
		// Null pattern and null value both become "", so under equals null matches null.
		String p = pattern == null ? "" : pattern;
		String v = value == null ? "" : value;
		if (ignoreWhitespaces) {
			p = p.trim();
			v = v.trim();
		}
		boolean result;
		// For example, pattern "  " with trimming becomes empty, so value " x " (trimmed to "x")
		// gives false here, and notEquals would then return true.
		if (equalsEmptyString && p.length() == 0) {
			result = v.length() == 0;
		} else {
			// The negation is applied afterwards, so matchesPositive only ever receives the six
			// positive constants.
			result = matchesPositive(p, v, match.getPositive(), caseSensitive);
		}
		return match.isNegated() ? !result : result;
	}

	private static boolean matchesPositive(String p, String v, StringMatch match, boolean caseSensitive) {
		if (match == StringMatch.regex || match == StringMatch.matches) {
			try {
				// Only a case-sensitive whole-string regex goes through RegExSupport;
				// case-insensitive regex and every matches (find) compile a new Pattern on each
				// call.
				if (match == StringMatch.regex && caseSensitive) {
					return RegExSupport.getInstance().matchesRegEx(p, v);
				}
				Pattern compiled = Pattern.compile(p, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
				return match == StringMatch.regex ? compiled.matcher(v).matches() : compiled.matcher(v).find();
			} catch (PatternSyntaxException e) {
				return false;
			}
		}
		// Plain matches compare lower-cased copies, so starts "AB" on "abc" is true when
		// case-insensitive.
		if (!caseSensitive) {
			p = p.toLowerCase();
			v = v.toLowerCase();
		}
		switch (match) {
		case equals:
			return v.equals(p);
		case starts:
			return v.startsWith(p);
		case ends:
			return v.endsWith(p);
		case contains:
			return v.contains(p);
		default:
			return false;
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(PATTERN_KEY, pattern);
		memento.putEnum(MATCH_KEY, match);
		memento.putBoolean(CASE_SENSITIVE_KEY, matchCaseSensitive);
		memento.putBoolean(IGNORE_WHITESPACES_KEY, matchIgnoreWhitespaces);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Missing keys fall back to a new matcher's defaults, not to the current field values.
		pattern = memento.getString(PATTERN_KEY, "");
		match = memento.getEnum(MATCH_KEY, StringMatch.equals);
		matchCaseSensitive = memento.getBoolean(CASE_SENSITIVE_KEY, true);
		matchIgnoreWhitespaces = memento.getBoolean(IGNORE_WHITESPACES_KEY, false);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public StringMatcher clone() {
		return (StringMatcher) super.clone();
	}

	@Override
	public String toString() {
		return match + " '" + pattern + "'";
	}
}
