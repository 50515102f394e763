/*
 * Compares two collections as sets of values. compare copies base into a HashSet, strikes out each
 * element of compare it finds there, and records the leftovers as deleted and the unmatched
 * compare elements as inserted. distance runs the same comparison and counts both leftover groups.
 */
package com.dynatrace.diagnostics.core.comparison.util;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.ValueComparator;

import java.util.Collection;
import java.util.HashSet;

public class HashingCollectionComparator<CollectionType extends Collection<ValueType>, ValueType>
		implements
		ValueComparator<CollectionType, HashingCollectionComparator.CollectionDifference<CollectionType, ValueType>> {

	public static class CollectionDifference<CollectionType extends Collection<ValueType>, ValueType>
			implements Difference<CollectionType> {

		CollectionType base;

		CollectionType compare;
		
		public Collection<ValueType> baseDeleted;
		public Collection<ValueType> compareInserted;

		CollectionDifference(CollectionType base, CollectionType compare,
				Collection<ValueType> baseDeleted, Collection<ValueType> compareInserted) {
			this.base = base;
			this.compare = compare;
			this.baseDeleted = baseDeleted;
			this.compareInserted = compareInserted;
		}

		@Override
		public CollectionType getBaseElement() {
			return base;
		}

		@Override
		public CollectionType getCompareElement() {
			return compare;
		}

		@Override
		public double getDistance() {
			// For base [a, b, c] and compare [b, d], deleted is {a, c} and inserted is {d}, giving
			// 3.
			return baseDeleted.size() + compareInserted.size();
		}

	}

	@Override
	public CollectionDifference<CollectionType, ValueType> compare(
			CollectionType base, CollectionType compare) {
		Collection<ValueType> baseDeleted;
		Collection<ValueType> compareInserted;
		// A null side contributes nothing, so every element of the other side lands in its own
		// set.
		if (base == null || compare == null) {
			baseDeleted = (base == null) ? new HashSet<ValueType>()
					: new HashSet<ValueType>(base);
			compareInserted = (compare == null) ? new HashSet<ValueType>()
					: new HashSet<ValueType>(compare);
		} else {
			baseDeleted = new HashSet<ValueType>(base);
			compareInserted = new HashSet<ValueType>(compare.size());
			// Duplicates in base collapse into one set entry, so a value repeated in compare is
			// removed once and any further copy counts as inserted.
			for (ValueType v : compare) {
				if (!baseDeleted.remove(v)) {
					compareInserted.add(v);
				}
			}
		}
		return new CollectionDifference<CollectionType, ValueType>(base,
				compare, baseDeleted, compareInserted);
	}

	@Override
	public double distance(CollectionType base, CollectionType compare) {
		return this.compare(base, compare).getDistance();
	}

}
