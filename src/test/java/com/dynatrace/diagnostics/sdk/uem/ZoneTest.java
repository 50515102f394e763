package com.dynatrace.diagnostics.sdk.uem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ZoneTest {

	@Test
	void ordinalOutsideTheZonesReadsAsUnknown() {
		assertSame(Zone.FRUSTRATED, Zone.fromOrdinalSave(Zone.FRUSTRATED.ordinal()));
		assertSame(Zone.UNKNOWN, Zone.fromOrdinalSave(-1));
		assertSame(Zone.UNKNOWN, Zone.fromOrdinalSave(Zone.values().length));
	}

	@Test
	void zonesWeighApdexAsDefined() {
		assertEquals(1.0, Zone.SATISFIED.getApdex());
		assertEquals(0.5, Zone.TOLERATING.getApdex());
		assertEquals(0.0, Zone.FRUSTRATED.getApdex());
	}
}
