/*
 * Checks that AutoOptimizingIntIdSet, created with 3200, hands back exactly the new ids after a
 * long id list is replaced by a short one.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class AutoOptimizingIntIdSetTest {

	@Test
	void shortIdsReplaceIdsHeldInTheBitSet() {
		AutoOptimizingIntIdSet set = new AutoOptimizingIntIdSet(3200);
		int[] many = new int[200];
		for (int i = 0; i < many.length; i++) {
			many[i] = i + 1;
		}
		// Sets 200 consecutive ids from 1 to 200, which the test name says are held in a bit set.
		set.setIds(many);

		// Replacing them with two ids must leave none of the earlier 200 behind.
		set.setIds(new int[] { 5, 7 });

		assertArrayEquals(new int[] { 5, 7 }, set.getIds());
	}
}
