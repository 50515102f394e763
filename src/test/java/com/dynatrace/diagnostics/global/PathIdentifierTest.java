package com.dynatrace.diagnostics.global;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PathIdentifierTest {

	@Test
	void storageLocationFilledInLaterKeepsMapKeyFindable() {
		PathIdentifier id = new PathIdentifier(3, 42);
		Map<PathIdentifier, PathIdentifier> match = new HashMap<PathIdentifier, PathIdentifier>();
		match.put(id, id);

		assertFalse(id.isStorageLocationKnown());
		id.setStorageLocation("session-1", 7);

		assertTrue(id.isStorageLocationKnown());
		assertSame(id, match.get(new PathIdentifier(3, 42)));
	}

	@Test
	void pathsAreOrderedByAgentThenTag() {
		assertTrue(new PathIdentifier(1, 9).compareTo(new PathIdentifier(2, 0)) < 0);
		assertTrue(new PathIdentifier(2, 1).compareTo(new PathIdentifier(2, 0)) > 0);
		assertEquals(0, new PathIdentifier(2, 1, "s", 5).compareTo(new PathIdentifier(2, 1)));
	}
}
