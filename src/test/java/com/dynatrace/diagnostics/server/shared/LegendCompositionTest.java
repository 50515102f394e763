/*
 * Checks that LegendComposition.clone gives a copy whose legend components can be changed without
 * touching the original, so no component state is shared between the two.
 */
package com.dynatrace.diagnostics.server.shared;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.server.shared.LegendComposition.LegendComponent;
import com.dynatrace.diagnostics.server.shared.LegendComposition.LegendLocation;

class LegendCompositionTest {

	@Test
	void componentSetOnACloneLeavesTheOriginalAlone() {
		LegendComposition original = new LegendComposition();
		LegendComposition copy = original.clone();

		copy.setLegendComponent(LegendLocation.Legend, LegendComponent.HOST, true);

		assertTrue(copy.isSetLegendComponent(LegendLocation.Legend, LegendComponent.HOST));
		// The original came from the default constructor, so HOST in the Legend location is
		// expected to be off there.
		assertFalse(original.isSetLegendComponent(LegendLocation.Legend, LegendComponent.HOST));
	}
}
