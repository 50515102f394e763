/*
 * Checks that a LongSet with capacity 10 keeps a value only once after a remove and a re-add.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LongSetTest {

	@Test
	void valueAddedAgainAfterRemovingItsBucketNeighbourIsKeptOnce() {
		LongSet set = new LongSet(10);
		set.add(3L);
		set.add(13L);
		set.remove(3L);
		// 13 is added again after its bucket neighbour 3 is removed; the size must stay at one.
		set.add(13L);
		assertEquals(1, set.size());
	}
}
