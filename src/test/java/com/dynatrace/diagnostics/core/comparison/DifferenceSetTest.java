/*
 * Checks the total distance of a difference set after a removal, and adding to a set that was
 * sorted while empty. Both sets have null base and compare sequences.
 */
package com.dynatrace.diagnostics.core.comparison;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.comparison.sequence.ListSequenceData;
import com.dynatrace.diagnostics.core.comparison.util.StringComparator;

import org.junit.jupiter.api.Test;

class DifferenceSetTest {

	private static DifferenceSet<ListSequenceData<String>, String, StringComparator.StringDifference> newSet() {
		return new DifferenceSet<ListSequenceData<String>, String, StringComparator.StringDifference>(null, null);
	}

	@Test
	void removingDifferenceSubtractsItsOwnDistance() {
		DifferenceSet<ListSequenceData<String>, String, StringComparator.StringDifference> set = newSet();
		set.addDifference(0, -1, DifferenceSet.DifferenceKind.Delete, "a", 2.5);
		set.addDifference(1, -1, DifferenceSet.DifferenceKind.Delete, "b", 1.0);

		// The total of 2.5 + 1.0 = 3.5 loses the 2.5 of index 0, leaving 1.0.
		set.removeDifference(0);

		assertEquals(1.0, set.getDistance());
	}

	@Test
	void addingAfterSortingEmptySetWorks() {
		DifferenceSet<ListSequenceData<String>, String, StringComparator.StringDifference> set = newSet();
		set.sort();

		set.addDifference(0, -1, DifferenceSet.DifferenceKind.Delete, "a");

		// differenceCount is read directly as a field, reachable because the test shares the
		// package.
		assertEquals(1, set.differenceCount);
		assertEquals(DifferenceSet.DifferenceKind.Delete, set.getDifferenceKind(0));
	}
}
