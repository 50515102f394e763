/*
 * Checks the distance the generic tree comparator reports when value distances are fractional. A
 * subclass supplies HalfComparator for values, a weight of 1 for every node and a minimum distance
 * of 0. Its difference set is bound to the two trees, and each tree is built from a value list and
 * one int per node.
 */
package com.dynatrace.diagnostics.core.comparison.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.comparison.BasicDifference;
import com.dynatrace.diagnostics.core.comparison.DifferenceSet;
import com.dynatrace.diagnostics.core.comparison.ValueComparator;

class GenericSZTreeComparatorTest {

	/** Equal strings are 0 apart, all others 0.5. */
	private static final class HalfComparator implements ValueComparator<String, BasicDifference<String>> {

		@Override
		public double distance(String base, String compare) {
			// Unequal strings cost 0.5, below the node weight of 1, and that fractional value is
			// what the single case below exercises.
			return base.equals(compare) ? 0 : 0.5;
		}

		@Override
		public BasicDifference<String> compare(String base, String compare) {
			return new BasicDifference<String>(base, compare, distance(base, compare));
		}
	}

	private static final class StringTreeComparator
			extends GenericSZTreeComparator<ListTreeData<String>, DifferenceSet<ListTreeData<String>, String, BasicDifference<String>>, String, BasicDifference<String>> {

		StringTreeComparator() {
			super(new HalfComparator());
		}

		@Override
		public DifferenceSet<ListTreeData<String>, String, BasicDifference<String>> createDifferenceTemplate(ListTreeData<String> baseTree, ListTreeData<String> compareTree) {
			return new DifferenceSet<ListTreeData<String>, String, BasicDifference<String>>(baseTree, compareTree);
		}

		@Override
		protected int getWeight(String value) {
			return 1;
		}

		@Override
		protected int getMinDistance(String base, String compare) {
			return 0;
		}
	}

	@Test
	void fractionalValueDistanceKeepsEqualNodesMatched() {
		ListTreeData<String> base = new ListTreeData<String>(Arrays.asList("r", "a", "b"), new int[] { 0, 1, 1 });
		ListTreeData<String> compare = new ListTreeData<String>(Arrays.asList("r", "b"), new int[] { 0, 1 });

		// r and b match themselves and a is left over; matching a with b would add 0.5.
		assertEquals(1.0, new StringTreeComparator().distance(base, compare));
	}
}
