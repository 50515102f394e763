/*
 * Checks that an IntSet with capacity 10 keeps a value only once after a remove and a re-add.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class IntSetTest {

	@Test
	void valueAddedAgainAfterRemovingItsBucketNeighbourIsKeptOnce() {
		IntSet set = new IntSet(10);
		set.add(3);
		set.add(13);
		set.remove(3);
		// 13 is added again after its bucket neighbour 3 is gone; getAll must then return it
		// exactly once.
		set.add(13);
		assertArrayEquals(new int[] { 13 }, set.getAll());
	}
}
