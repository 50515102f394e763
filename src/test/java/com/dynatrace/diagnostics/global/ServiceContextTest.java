package com.dynatrace.diagnostics.global;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ServiceContextTest {

	@Test
	void idsAndOrdinalsResolveBack() {
		for (ServiceContext context : ServiceContext.values()) {
			assertSame(context, ServiceContext.fromId(context.getId()));
			assertSame(context, ServiceContext.fromOrd(context.ordinal()));
		}
		assertNull(ServiceContext.fromId("no such context"));
	}

	@Test
	void measureServesSameAndLaterContextsOnly() {
		assertTrue(ServiceContext.SERVER.isCompatibleBTContextTo(ServiceContext.SERVER));
		assertTrue(ServiceContext.SERVER.isCompatibleBTContextTo(ServiceContext.VISIT));
		assertFalse(ServiceContext.VISIT.isCompatibleBTContextTo(ServiceContext.END_USER));
		assertFalse(ServiceContext.SERVER.isCompatibleBTContextTo(null));
	}
}
