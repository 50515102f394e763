/*
 * Checks that when a label ending in an index, "Foo (12)", is taken, the next free label is "Foo
 * (13)"; the predicate accepts every other label.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SessionContentTreeNodeTest {

	@Test
	void takenIndexedLabelContinuesFromItsIndex() {
		String label = SessionContentTreeNode.generateUniqueLabel("Foo (12)", l -> !l.equals("Foo (12)"));

		assertEquals("Foo (13)", label);
	}
}
