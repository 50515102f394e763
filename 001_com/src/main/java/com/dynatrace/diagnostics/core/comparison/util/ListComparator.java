/*
 * Diffs two lists element by element through the inherited LCSComparator. compare builds a
 * ListDifference whose bit sets start with every position marked, runs lcs, and clears the
 * positions reported as matches. distance skips the bit sets and returns findLCSD directly.
 * Whether two elements match is decided by the supplied ValueComparator's distance against a
 * threshold.
 */
package com.dynatrace.diagnostics.core.comparison.util;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.ValueComparator;
import com.dynatrace.diagnostics.core.comparison.core.LCSComparator;

import java.util.BitSet;
import java.util.List;

public class ListComparator<ListType extends List<ValueType>, ValueType>
		extends
		LCSComparator<ListType, ListComparator.ListDifference<ListType, ValueType>>
		implements
		ValueComparator<ListType, ListComparator.ListDifference<ListType, ValueType>> {

	/**
	 * A set bit in baseDeleted or compareInserted means that index found no match in the other
	 * list.
	 */
	public static class ListDifference<ListType extends List<ValueType>, ValueType> implements
			Difference<ListType> {

		ListType base;

		ListType compare;

		public BitSet baseDeleted;

		public BitSet compareInserted;

		ListDifference(ListType base, ListType compare) {
			this.base = base;
			this.compare = compare;
			if (base != null) {
				baseDeleted = new BitSet(base.size());
				baseDeleted.set(0, base.size());
			} else {
				baseDeleted = new BitSet(0);
			}
			if (compare != null) {
				compareInserted = new BitSet(compare.size());
				compareInserted.set(0, compare.size());
			} else {
				compareInserted = new BitSet(0);
			}
		}

		@Override
		public ListType getBaseElement() {
			return base;
		}

		@Override
		public ListType getCompareElement() {
			return compare;
		}

		@Override
		public double getDistance() {
			// Counts set bits only within each list's current size. With base [a, b, c], compare
			// [a, c, d] and matches at (0,0) and (2,1), bit 1 of base and bit 2 of compare stay
			// set, giving 2.
			int distance = 0;
			if (base != null) {
				for (int i = 0; i < base.size(); ++i) {
					if (baseDeleted.get(i))
						++distance;
				}
			}
			if (compare != null) {
				for (int i = 0; i < compare.size(); ++i) {
					if (compareInserted.get(i))
						++distance;
				}
			}
			return distance;
		}

	}

	private final ValueComparator<ValueType, ?> valueComp;

	private final int distanceThreshold;

	public ListComparator() {
		this(new EqualsValueComparator<ValueType>(), 0);
	}

	public ListComparator(ValueComparator<ValueType, ?> valueComp) {
		this(valueComp, 0);
	}

	/**
	 * The threshold is inclusive. With the default equals comparator and 0, only equal elements
	 * match, because unequal ones score Double.MAX_VALUE.
	 */
	public ListComparator(ValueComparator<ValueType, ?> valueComp,
			int distanceThreshold) {
		this.valueComp = valueComp;
		this.distanceThreshold = distanceThreshold;
	}

	@Override
	public ListDifference<ListType, ValueType> compare(
			ListType base, ListType compare) {
		ListDifference<ListType, ValueType> d = new ListDifference<ListType, ValueType>(
				base, compare);
		// If either list is null, lcs is skipped and every element of the other list counts as
		// changed.
		if (!(base == null || compare == null)) {
			lcs(d, base, 0, base.size(), compare, 0, compare.size());
		}
		return d;
	}

	@Override
	public double distance(ListType base, ListType compare) {
		if (base == null)
			return compare == null ? 0 : compare.size();
		if (compare == null)
			return base.size();
		return findLCSD(base, 0, base.size(), compare, 0, compare.size());
	}

	@Override
	protected void addDifference(ListDifference<ListType, ValueType> difference,
			DifferenceKind kind, ListType base, int baseID,
			ListType compare, int compareID) {
		// Insert and Delete need no action because every bit starts set. Only Match clears one bit
		// on each side.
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
	protected boolean match(ListType base, int baseID,
			ListType compare, int compareID) {
		return valueComp.distance(base.get(baseID), compare.get(compareID)) <= distanceThreshold;
	}
}
