/*
 * Checks that the distance between the empty string and "abc" is 3.0 whichever side is empty.
 */
package com.dynatrace.diagnostics.core.comparison.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringComparatorTest {

	@Test
	void distanceFromEmptyStringIsLengthOfOther() {
		StringComparator comparator = new StringComparator();
		assertEquals(3.0, comparator.distance("", "abc"));
		assertEquals(3.0, comparator.distance("abc", ""));
	}
}
