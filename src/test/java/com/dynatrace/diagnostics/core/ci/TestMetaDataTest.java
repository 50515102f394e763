/*
 * Checks that the copy constructor gives the copy its own additional metadata map, so an entry set
 * on the copy stays absent from the source.
 */
package com.dynatrace.diagnostics.core.ci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class TestMetaDataTest {

	@Test
	void copyHasItsOwnAdditionalMetadata() {
		TestMetaData source = new TestMetaData(new HashMap<String, String>(), "profile", null);

		TestMetaData copy = new TestMetaData(source);
		copy.setMetaData("owner", "team");

		assertEquals("team", copy.getAdditionalMetadata().get("owner"));
		assertFalse(source.getAdditionalMetadata().containsKey("owner"));
	}
}
