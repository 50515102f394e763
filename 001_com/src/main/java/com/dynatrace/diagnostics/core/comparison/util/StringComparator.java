/*
 * Diffs two strings character by character with the inherited LCSComparator, in the same way the
 * list comparator diffs elements. compare marks every character as changed, runs lcs and clears
 * the matched pairs. distance returns findLCSD or, for a null side, the other string's length.
 */
package com.dynatrace.diagnostics.core.comparison.util;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.ValueComparator;
import com.dynatrace.diagnostics.core.comparison.core.LCSComparator;

import java.util.BitSet;

public class StringComparator
		extends
		LCSComparator<String, StringComparator.StringDifference>
		implements ValueComparator<String, StringComparator.StringDifference> {

	/**
	 * Each set bit marks a character index with no match, and getDistance counts those bits within
	 * each string's length.
	 */
	public static class StringDifference implements Difference<String> {

		public String base;

		public String compare;

		public BitSet baseDeleted;

		public BitSet compareInserted;

		StringDifference(String base, String compare, int distance) {
			this.base = base;
			this.compare = compare;
			if (base != null) {
				baseDeleted = new BitSet(base.length());
				baseDeleted.set(0, base.length());
			} else {
				baseDeleted = new BitSet(0);
			}
			if (compare != null) {
				compareInserted = new BitSet(compare.length());
				compareInserted.set(0, compare.length());
			} else {
				compareInserted = new BitSet(0);
			}
		}

		@Override
		public String getBaseElement() {
			return base;
		}

		@Override
		public String getCompareElement() {
			return compare;
		}

		@Override
		public double getDistance() {
			// For base "abc" and compare "acd" with matches at (0,0) and (2,1), the b in base and
			// the d in compare remain set, so the result is 2.
			int distance = 0;
			if (base != null) {
				for (int i = 0; i < base.length(); ++i) {
					if (baseDeleted.get(i))
						++distance;
				}
			}
			if (compare != null) {
				for (int i = 0; i < compare.length(); ++i) {
					if (compareInserted.get(i))
						++distance;
				}
			}
			return distance;
		}

	}

	@Override
	public StringDifference compare(String base,
			String compare) {
		StringDifference d = new StringDifference(base, compare,
				Integer.MAX_VALUE);
		// A null side skips lcs, leaving every character of the other string counted as changed.
		if (!(base == null || compare == null)) {
			lcs(d, base, 0, base.length(), compare, 0, compare.length());
		}
		return d;
	}

	@Override
	public double distance(String base, String compare) {
		if (base == null)
			return compare == null ? 0 : compare.length();
		if (compare == null)
			return base.length();
		return findLCSD(base, 0, base.length(), compare, 0, compare.length());
	}

	@Override
	protected void addDifference(StringDifference difference,
			DifferenceKind kind, String base, int baseID,
			String compare, int compareID) {
		switch (kind) {
		case Match:
			difference.baseDeleted.set(baseID, false);
			difference.compareInserted.set(compareID, false);
			break;
		case Insert:
		case Delete:
			break;
		default:
			throw new IllegalArgumentException("Invalid Operation: "
					+ kind.name());
		}
	}

	@Override
	protected boolean match(String base, int baseID,
			String compare, int compareID) {
		// Matching is exact char equality, so case matters and the two UTF-16 code units of a
		// surrogate pair are matched separately.
		return base.charAt(baseID) == compare.charAt(compareID);
	}

}
