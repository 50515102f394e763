/*
 * Checks that DominatorTopXList, with capacity 10, keeps an element added twice with the same
 * value only once.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.dominators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DominatorTopXListTest {

	@Test
	void elementAddedTwiceIsKeptOnce() {
		DominatorTopXList<Integer> list = new DominatorTopXList<Integer>(10);
		list.add(42, 100L);
		// The same element and the same value are added a second time, and the size has to stay at
		// one.
		list.add(42, 100L);

		assertEquals(1, list.size());
	}
}
