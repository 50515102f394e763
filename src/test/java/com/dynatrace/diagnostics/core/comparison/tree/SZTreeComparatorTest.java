/*
 * Checks a tree comparator subclass over string-labelled trees: a tree compared with itself must
 * come out at distance zero.
 */
package com.dynatrace.diagnostics.core.comparison.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class SZTreeComparatorTest {

	/**
	 * Node cost is 0 for equal labels and 1 otherwise; a negative id on either side costs 1
	 * without reading a label. Differences are dropped, so only the returned total matters.
	 */
	private static final class StringTreeComparator extends SZTreeComparator<ListTreeData<String>, Void> {

		@Override
		protected int distance(ListTreeData<String> base, int baseID, ListTreeData<String> compare, int compareID) {
			if (compareID < 0)
				return 1;
			if (baseID < 0)
				return 1;
			return base.get(baseID).equals(compare.get(compareID)) ? 0 : 1;
		}

		@Override
		protected void addDifference(Void difference, byte op, ListTreeData<String> base, int baseID, ListTreeData<String> compare, int compareID) {
		}

		@Override
		protected int depth(ListTreeData<String> tree, int id) {
			return tree.depth(id);
		}

		@Override
		protected int size(ListTreeData<String> tree) {
			return tree.size();
		}
	}

	@Test
	void treeComparedWithItselfHasNoDistance() {
		ListTreeData<String> tree = new ListTreeData<String>(Arrays.asList("a", "b", "c", "d"), new int[] {0, 1, 2, 1});
		StringTreeComparator comparator = new StringTreeComparator();

		// The same tree serves as base and compare, so every node can pair with an equal label.
		comparator.Setup(tree, tree);

		// A null difference object is fine here since addDifference ignores it.
		assertEquals(0, comparator.compare(null));
	}
}
