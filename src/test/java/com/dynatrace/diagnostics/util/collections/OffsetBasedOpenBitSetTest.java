/*
 * Checks that a set that once held bits 3 and 200, with bit 3 cleared again, equals a set holding
 * only bit 200 and hashes alike.
 */
package com.dynatrace.diagnostics.util.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OffsetBasedOpenBitSetTest {

	@Test
	void equalSetsAtDifferentOffsetsHaveTheSameHashCode() {
		OffsetBasedOpenBitSet lowAndHigh = new OffsetBasedOpenBitSet();
		lowAndHigh.set(3);
		lowAndHigh.set(200);
		lowAndHigh.clear(3);
		OffsetBasedOpenBitSet high = new OffsetBasedOpenBitSet();
		high.set(200);

		assertEquals(lowAndHigh, high);
		assertEquals(lowAndHigh.hashCode(), high.hashCode());
	}
}
