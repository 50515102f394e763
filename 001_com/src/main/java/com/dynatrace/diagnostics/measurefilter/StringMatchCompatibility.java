/*
 * Defines a static table, filled once when the class loads, that maps a string match mode to the
 * set of modes it is listed with. JdbcMeasureConfig looks up the entry for an existing measure's
 * mode and compares another measure's mode against it. If the other mode is in the set, the two
 * are grouped only when one measure's sql matches the other's. If the mode is not in the set, or
 * the existing mode has no entry (for example matches), the measures are always grouped.
 */
package com.dynatrace.diagnostics.measurefilter;

import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StringMatchCompatibility {

	/**
	 * The key is the existing measure's mode, and the value is the set of modes for which the sql
	 * texts are compared.
	 */
	public static Map<StringMatch, Set<StringMatch>> compatibility = new HashMap<>();

	static {
		initEquals();
		initNotEquals();
		initStarts();
		initNotStarts();
		initEnds();
		initNotEnds();
		initNotContains();
	}

	private static void initEquals() {
		compatibility.put(StringMatch.equals, Sets.newHashSet(new StringMatch[] {
				StringMatch.equals,
				StringMatch.starts,
				StringMatch.ends,
				StringMatch.matches,
				StringMatch.notStarts,
				StringMatch.notEnds,
				StringMatch.notContains,
				StringMatch.notEquals,
				StringMatch.notMatches,
				StringMatch.notRegex,
		}));
	}

	private static void initNotEquals() {
		compatibility.put(StringMatch.notEquals, Sets.newHashSet(new StringMatch[] {
				StringMatch.equals,
				StringMatch.notEquals,
		}));
	}

	private static void initStarts() {
		compatibility.put(StringMatch.starts, Sets.newHashSet(new StringMatch[] {
				StringMatch.equals,
				StringMatch.starts,
				StringMatch.notStarts,
				StringMatch.notContains,
				StringMatch.notEquals,
				StringMatch.notRegex,
		}));
	}

	private static void initNotStarts() {
		compatibility.put(StringMatch.notStarts, Sets.newHashSet(new StringMatch[] {
				StringMatch.equals,
				StringMatch.starts,
				StringMatch.notStarts,
		}));
	}

	private static void initEnds() {
		compatibility.put(StringMatch.ends, Sets.newHashSet(new StringMatch[] {
				StringMatch.equals,
				StringMatch.ends,
				StringMatch.notEnds,
				StringMatch.notContains,
				StringMatch.notEquals,
				StringMatch.notRegex,
		}));
	}

	private static void initNotEnds() {
		compatibility.put(StringMatch.notEnds, Sets.newHashSet(new StringMatch[] {
				StringMatch.equals,
				StringMatch.ends,
				StringMatch.notEnds,
		}));
	}

	private static void initNotContains() {
		// Only equals is listed here, so a notContains measure skips the sql comparison for every
		// other mode.
		compatibility.put(StringMatch.notContains, Sets.newHashSet(new StringMatch[] {
				StringMatch.equals,
		}));
	}
}
